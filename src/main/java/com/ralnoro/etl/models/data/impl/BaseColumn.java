package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDocument;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.impl.AbstractComplexPersistableObject;
import com.ralnoro.etl.models.impl.AbstractSecondaryAttributeHelper;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.impl.ObjectComparator;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodeSegment;
import com.ralnoro.etl.models.job.transforms.sql.ISubqueryTargetTable;
import com.ralnoro.etl.models.other.IExtendedAttribute;
import com.ralnoro.etl.models.other.INote;
import com.ralnoro.metadata.remote.AnalyticColumn;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.information.metadata.OMRColumn;
import com.ralnoro.services.util.Names;
import com.ralnoro.util.UsageVersion;
import com.ralnoro.workspace.WsColumnMetadataUtil;

import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Base implementation of IColumn.
 */
public class BaseColumn extends AbstractComplexPersistableObject implements IColumn
{
  //
  // fields
  //

  private SetTableHelper m_setTableHelper;

  /**
   * A new column is character, length 8 and nullable, with positions 0 and blank strings.
   */
  private int m_eType = IColumn.TYPE_CHARACTER;
  private int m_length = 8;
  private int m_BeginPosition = 0;
  private int m_EndPosition = 0;
  private String m_sFormat = "";
  private String m_sInformat = "";
  private String m_sSummaryRole = "";
  private String m_sSortOrder = "";
  private boolean m_bNullable = true;
  private String m_sLevel = "";



  //
  // constructors
  //

  public BaseColumn (String sID, IModel model)
  {
    super(sID, model);
    m_setTableHelper = new SetTableHelper();
  }



  //
  // IObject methods
  //

  public String getPublicType ()
  {
    // columns of work tables and subquery target tables are embedded
    if (getTable() instanceof IWorkTable
       || getTable() instanceof ISubqueryTargetTable)
    {
      // Columns of work tables and subquery target tables report themselves as embedded. The type
      // follows the current table, so it changes when the column moves to another table.
      return "Embedded:Column";
    }
    else 
    {
     return "Column";
    }
  }



  //
  // AbstractComplexPersistableObject methods
  //

  /** 
   * Columns may be loaded in read-only mode.
   * We return false here to indicate to the base class that read-only
   * mode is okay.
   */
  protected boolean shouldLoadEditable ()
  {
    return false;
  }



  //
  // AbstractExtendibleMetadataObject methods
  //

  /**
   * Returns the version number for the OMR architecture
   * support in this object's implementation.
   *
   * @return The OMR architecture version number supported.
   */
  public UsageVersion getArchitectureVersionNumber ()
  {
    return OMRColumn.CURRENT_VERSION;
  }

  public boolean isPublicObject ()
  {
    return true;
  }



  //
  // IPersistableObject methods
  //

  public boolean isComplete ()
  {
    // A column is incomplete until it belongs to a table.
    return super.isComplete()
        && getTable() != null;
  }



  //
  // IColumn methods
  //

  public void setTable (ITable tbl)
  {
    m_setTableHelper.set(tbl);
  }


  public ITable getTable ()
  {
    return (ITable) m_setTableHelper.get();
  }


  public void setType (int eType)
  {
    if (eType == m_eType)
      return;

    if (eType != TYPE_NUMERIC && eType != TYPE_CHARACTER)
      throw new IllegalArgumentException("Invalid type specified for column");

    startCompoundUndoable();
    try
    {
      // setLength still sees the old character type here, because m_eType is assigned only further
      // down, so it would not clamp. The clamp is therefore done inline: 200 becomes 8, 1 becomes
      // 3, and 5 stays 5.
      if (eType == TYPE_NUMERIC)
      {
        // When changing to numeric, make sure the length is between 3 and 8
        setLength(Math.min(Math.max(3, m_length), 
                        8));

        // The undoable is created before m_eType is assigned so that it holds the old type. The
        // length change above is recorded inside the same compound edit.
        if (isUndoSupported())
          undoableEditHappened(new SetTypeUndoable(m_eType, eType));

      }
      else
      {
        // Add an undoable when changing to character.
        if (isUndoSupported())
          undoableEditHappened(new SetTypeUndoable(m_eType, eType));
      }

      m_eType = eType;
      fireModelChangedEvent("Column:TypeChanged", null);
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  public int getType ()
  {
    return m_eType;
  }


  /**
   * This method sets the length of the column.  For numeric columns
   * a length outside of 3 to 8 is logged and reset to the nearest bound.
   *
   * @param length -- the new column length
   */
  public void setLength (int length)
  {
    // if we're not actually changing the length, just return
    if (length == m_length)
      return;

    // Numeric lengths are clamped and logged, not rejected: 2 becomes 3 and 12 becomes 8.
    // Character lengths below 1 throw instead. The clamp depends on the current type, so set the
    // type before the length.
    if (m_eType == TYPE_NUMERIC)
    {
      // Constrain lengths for numeric columns
      if (length < 3)
      {
        ModelLogger.getDefaultLogger().error("Length of numeric column less than 3: " + length +
            ".  Length reset to " + 3);
        length = 3;
      }
      else if (length > 8)
      {
        ModelLogger.getDefaultLogger().error("Length of numeric column greater than 8: " + length +
            ".  Length reset to " + 8);
        length = 8;
      }
    }
    else if (length < 1)
      throw new IllegalArgumentException("Length of character column must be larger than 0");


    setLengthImpl(length);
  }


  /**
   * This method actually sets the length of a column, and creates an undoable
   * event if appropriate.  It does no validation of the length.
   */
  private void setLengthImpl (int length)
  {
    // if we're not actually changing the length, just return
    if (length == m_length)
      return;

    // Recorded before the assignment so the undoable holds the old length. No range check happens
    // here, so callers must supply a valid length.
    if (isUndoSupported())
      undoableEditHappened(new SetLengthUndoable(m_length, length));

    m_length = length;
    fireModelChangedEvent("Column:LengthChanged", null);
  }

  public int getLength ()
  {
    return m_length;
  }


  public void setBeginPosition (int BeginPosition)
  {
      if ( BeginPosition == m_BeginPosition )
          return;
      
      if ( BeginPosition < 0 )
          throw new IllegalArgumentException("BeginPosition of a column must be greater than or equal to 0");

      if (isUndoSupported())
	  undoableEditHappened(new SetBeginPositionUndoable(m_BeginPosition, BeginPosition));
		    
      m_BeginPosition = BeginPosition;
      fireModelChangedEvent("Column:BeginPositionChanged", null);
      }

  public int getBeginPosition ()
  {
      return m_BeginPosition;
      }

  
  public void setEndPosition (int EndPosition)
  {    
      if ( EndPosition == m_EndPosition )
          return;
      if ( EndPosition < 0 )
          throw new IllegalArgumentException("EndPosition of a column must be greater than or equal to 0");

      if (isUndoSupported())
          undoableEditHappened(new SetEndPositionUndoable(m_EndPosition, EndPosition));
      
      m_EndPosition = EndPosition;
      fireModelChangedEvent("Column:EndPositionChanged", null);
  }


  public int getEndPosition ()
  {
      return m_EndPosition;
  }

  
  public void setFormat (String sFormat)
  {
    if (ObjectComparator.isEqual(sFormat, m_sFormat, false))
      return;

    if (isUndoSupported())
      undoableEditHappened(new SetFormatUndoable(m_sFormat, sFormat));

    m_sFormat = sFormat;
    // The event carries the new format, unlike most other change events here, which pass null.
    fireModelChangedEvent("Column:FormatChanged", m_sFormat);
  }

  
  /**
   * A null value throws NullPointerException here. The equality check runs before "(None)" is
   * mapped to blank. Accepted values match ignoring case but are stored as given, so "ascending"
   * stays lowercase.
   */
  public void setSortOrder (String sSortOrder)
  {
    // if we are not changing the sort order value, then just return
    if (sSortOrder.equals(m_sSortOrder))
        return;
    //blank and none are the same in their implications but UI uses sortOrder (None)
    if (sSortOrder.equalsIgnoreCase("(None)"))
      sSortOrder = "";

    // if sort order is not in one of the supported values, it is ignored
    if ( !("".equalsIgnoreCase(sSortOrder))
        && !("ASCENDING".equalsIgnoreCase(sSortOrder))
        && !("DESCENDING".equalsIgnoreCase(sSortOrder))
        && !("ASCFORMATTED".equalsIgnoreCase(sSortOrder))
        && !("DSCFORMATTED".equalsIgnoreCase(sSortOrder))
        && !("DSORDER".equalsIgnoreCase(sSortOrder)))
    {
        ModelLogger.getDefaultLogger().warn("Attempt to set invalid sort order so ignoring for column Name: " + getName() + " sSortOrder specified: " + sSortOrder);
            
        return;
    }
    if (isUndoSupported())
        undoableEditHappened(new SetSortOrderUndoable(m_sSortOrder, sSortOrder));

    m_sSortOrder = sSortOrder;
    fireModelChangedEvent("Column:SortOrderChanged", null);
  }


  public String getSortOrder ()
  {
    return m_sSortOrder;
  }

  
  public String getFormat ()
  {
    return m_sFormat;
  }

  
  public void setInformat (String sInformat)
  {
    if (ObjectComparator.isEqual(sInformat, m_sInformat, false))
      return;

    if (isUndoSupported())
      undoableEditHappened(new SetInformatUndoable(m_sInformat, sInformat));

    m_sInformat = sInformat;
    fireModelChangedEvent("Column:InformatChanged", m_sInformat);

  }


  public String getInformat ()
  {
    return m_sInformat;
  }

  
  public String getLevel ()
  {
    return m_sLevel;
  }


  public void setSummaryRole (String sSummaryRole)
  {
    // A null value throws NullPointerException. Values match the list ignoring case and are stored
    // as given. An unlisted value is only logged and leaves the role unchanged.
    if (sSummaryRole.equals(m_sSummaryRole))
      return;
    // if summary role is not in one of the supported values, it is ignored.
    if ( !(sSummaryRole.equalsIgnoreCase(""))
        && !(sSummaryRole.equalsIgnoreCase("CLASS"))
        && !(sSummaryRole.equalsIgnoreCase("ID"))
        && !(sSummaryRole.equalsIgnoreCase("_DEFAULT_"))
        && !(sSummaryRole.equalsIgnoreCase("STATISTIC"))
        && !(sSummaryRole.equalsIgnoreCase("_FREQ_"))
        && !(sSummaryRole.equalsIgnoreCase("_TYPE_")))
    {
        ModelLogger.getDefaultLogger().warn("Attempt to set invalid summary role so ignoring for column Name: " + getName() + " summaryrole specified: " + sSummaryRole);
            
        return;
    }
    if (isUndoSupported())
        undoableEditHappened(new SetSummaryRoleUndoable(m_sSummaryRole, sSummaryRole));

    m_sSummaryRole = sSummaryRole;
    fireModelChangedEvent("Column:SummaryRoleChanged", null);
   
  }


  public String getSummaryRole ()
  {
    return m_sSummaryRole;
  }


  public void setNullable (boolean bNullable)
  {
    if (m_bNullable == bNullable)
      return;

    if (isUndoSupported())
      undoableEditHappened(new SetNullableUndoable(m_bNullable, bNullable));

    m_bNullable = bNullable;
    fireModelChangedEvent("Column:NullableChanged", null);
  }


  public boolean isNullable ()
  {
    return m_bNullable;
  }


  /**
   * Copies this column's values into the given column, not the other way round. The ID and the
   * table are not copied.
   */
  public void copy (IColumn column)
  {
    startCompoundUndoable();
    try
    {
      column.setName(getName());
      column.setDescription(getDescription());
      // Type is set before length on purpose. Copying a character column of length 200 onto a
      // numeric target in the other order would clamp the length to 8 first and keep 8 after the
      // type change.
      column.setType(getType());
      column.setLength(getLength());
      column.setBeginPosition(getBeginPosition());
      column.setEndPosition(getEndPosition());
      column.setFormat(getFormat());
      column.setInformat(getInformat());
      column.setSummaryRole(getSummaryRole());
      column.setSortOrder(getSortOrder());
      column.setNullable(isNullable());
    }
    finally
    {
      endCompoundUndoable();
    }
  }



  public void deepCopy (IColumn column)
  {
    startCompoundUndoable();
    try
    {
      // Copy the basics
      copy(column);

      // Copy the extended attributes
      List lCopyExtAttrs = column.getExtendedAttributesList();

      // remove any existing attributes
      while (!lCopyExtAttrs.isEmpty())
        lCopyExtAttrs.remove(0);

      // copy all source attributes
      IExtendedAttribute[] aExtAttrs = getExtendedAttributes();
      for (int iExtAttr = 0; iExtAttr < aExtAttrs.length; iExtAttr++)
      {
        // Each extended attribute is recreated for the target column's ID and filled from the
        // source, so the two columns do not share attribute objects.
        IExtendedAttribute attr = getObjectFactory().createNewExtendedAttribute(column.getID());
        aExtAttrs[iExtAttr].copy(attr);
        lCopyExtAttrs.add(attr);
      }


      // Copy the private note
      column.setPrivateNote(getPrivateNote());

      // Copy the notes
      List lCopyNotes = column.getNotesList();

      // remove any existing notes
      while (!lCopyNotes.isEmpty())
        lCopyNotes.remove(0);

      // copy all notes
      INote[] aNotes = getNotes();
      // Notes and documents are added as the objects returned by getNotes and getDocuments. They
      // are not recreated the way extended attributes are.
      for (int iNote = 0; iNote < aNotes.length; iNote++)
        lCopyNotes.add(aNotes[iNote]);

      // Copy the documents
      List lCopyDocuments = column.getDocumentsList();

      // remove any existing documents
      while (!lCopyDocuments.isEmpty())
        lCopyDocuments.remove(0);

      // copy all documents
      IDocument[] aDocuments = getDocuments();
      for (int iDocument = 0; iDocument < aDocuments.length; iDocument++)
        lCopyDocuments.add(aDocuments[iDocument]);
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  
  public String getColumnName(boolean quoted, boolean passthru)
  {
    return DBMSNamesUtil.getQuotedColumnName(this, quoted, passthru);
  }


  public String getColumnName(boolean quoted)
  {
    return getColumnName(quoted, false);
  }


  public String getColumnName(ICodeSegment codeSegment, boolean passthru)
  {
    return getColumnName(codeSegment.isQuoting(), passthru);
  }


  public String getColumnName(ICodeSegment codeSegment)
  {
    return getColumnName(codeSegment.isQuoting());
  }



  public String getFullColumnName ()
  {
   // Throws NullPointerException if the column has no table. Uses the table's quoting setting and
   // gives the table name, a dot and the column name, e.g. "tbl.col".
   return getFullColumnName(getTable().isQuoted(), false);
  }
  public String getFullColumnName (boolean quotes, boolean passthru)
  {
    return getTable().getTableName(quotes, passthru) + "." + getColumnName(quotes, passthru);
  }
  public String getFullColumnName (boolean quotes)
  {
    return getFullColumnName(quotes, false);
  }



  //
  // AbstractPersistableObject methods
  //

  public void saveToOMR (OMRAdapter omr)
      throws MdException, RemoteException
  {
    if (!isChanged())
      return;

    super.saveToOMR(omr);

      Column mdoColumn = (Column) omr.acquireOMRObject(this);

      // Name and length are each written to both the generic and the SAS attribute, while
      // loadFromOMR reads back only the SAS ones.
      mdoColumn.setColumnName(getName());
      mdoColumn.setSASColumnName(getName());
      mdoColumn.setSortOrder(getSortOrder());
      // Stored as "N" or "C", matching the test in loadFromOMR.
      mdoColumn.setSASColumnType(getType()== TYPE_NUMERIC?"N":"C");
      mdoColumn.setColumnLength(getLength());
      mdoColumn.setSASColumnLength(getLength());
      mdoColumn.setBeginPosition(getBeginPosition());
      mdoColumn.setEndPosition(getEndPosition());
      mdoColumn.setSASFormat(getFormat());
      mdoColumn.setSASInformat(getInformat());
      mdoColumn.setSummaryRole(getSummaryRole());
      // Nullable is stored as 1 or 0, matching the == 1 test in loadFromOMR.
      mdoColumn.setIsNullable(isNullable()?1:0);

  }


  public void loadFromOMR (OMRAdapter omr)
      throws MdException, RemoteException
  {
    super.loadFromOMR(omr);
      Column mdoColumn = (Column) omr.acquireOMRObject(this);

      try
      {
        // Set the name
          setName(mdoColumn.getSASColumnName());
      }
      catch (IllegalArgumentException iae)
      {
        // the stored name is not usable, so
        // set a valid SAS column name and continue on
        String newName = generateValidSASColumnName(mdoColumn);
        // The generated name is written back to the metadata object and then read again, so the
        // metadata and this model hold the same name. If setName rejects this name too, the
        // exception propagates out of loadFromOMR.
        mdoColumn.setSASColumnName(newName);
        setName(mdoColumn.getSASColumnName());
      }

      // Only an exact "N" loads as numeric. Any other value, including lowercase "n", loads as
      // character.
      setType(mdoColumn.getSASColumnType().equals("N")?TYPE_NUMERIC:TYPE_CHARACTER);
      // Skips setLength on purpose, so the stored length is taken as is, even a numeric length
      // outside 3 to 8. It also replaces any length that setType on the line above may have just
      // clamped.
      setLengthImpl(mdoColumn.getSASColumnLength());
      setBeginPosition(mdoColumn.getBeginPosition());
      setEndPosition(mdoColumn.getEndPosition());
      setSortOrder(mdoColumn.getSortOrder());
      setFormat(mdoColumn.getSASFormat());
      setInformat(mdoColumn.getSASInformat());
      setSummaryRole(mdoColumn.getSummaryRole());
      // Only 1 means nullable. A 0 or any other stored value loads as not nullable.
      setNullable(mdoColumn.getIsNullable()==1?true:false);

      // only the first analytic column's level is used
      List analyticList = mdoColumn.getAnalyticColumns();
      // m_sLevel has no setter and is filled only here, so it is not saved, copied or undoable.
      // When there are no analytic columns it keeps its previous value.
      if ( !analyticList.isEmpty() )
      {
          AnalyticColumn aColumn = (AnalyticColumn) analyticList.get(0);
          m_sLevel = aColumn.getLevel();
      }
      // Name and SASColumnName should always be the same; log a warning if not.
      if ( !mdoColumn.getName().equals(mdoColumn.getSASColumnName()) )
      {
          ModelLogger.getDefaultLogger().warn("Name != SASColumnName " + this);
      }
      // Cleared last, after every setter above has run. saveToOMR returns early when nothing is
      // changed, so a freshly loaded column is not written back until it is edited.
      setChanged(false);
   }


    /**
     * Generates a valid name for a sas column.
     * It loops through the other columns of the input column's table
     * and gives a new name that does not conflict with other sas column
     * names.
     */
    private String generateValidSASColumnName(Column mdoColumn)
        throws RemoteException, MdException
    {
        DataTable mdoTable = mdoColumn.getTable();
        List columns = mdoTable.getColumns();

        List existingNames = new ArrayList(columns.size());
        Iterator iterator = columns.iterator();
        while (iterator.hasNext())
        {
          Column tableColumn = (Column) iterator.next();
          // Blank SAS names are skipped so they do not count as taken. The list includes the
          // column being renamed, so its rejected name also counts as taken.
          String existingSASColName = tableColumn.getSASColumnName().trim();
          if ( existingSASColName.length() > 0 )
              existingNames.add(existingSASColName);
          }
        String newName = Names.mapNameToSASVariableName(mdoColumn.getName(),
                                                   existingNames);
        return newName;

    }


  /**
   * Adds "AnalyticColumns" extension to common object-specific map of association lists.
   */
  public Map getOMRLoadTemplateMap ()
  {
    // Expects the base map to hold a list under getOMRType(), and throws NullPointerException
    // otherwise. Adding "AnalyticColumns" lets loadFromOMR read the level.
    Map map = super.getOMRLoadTemplateMap();

    // get list for column loads
    List lAssociations = (List)map.get(getOMRType());

    // add level loading
    lAssociations.add("AnalyticColumns");

    return map;
  }


  public String getOMRType ()
  {
    return "Column";
  }



  //
  // other methods
  //

  /** Dumps object to stream for debugging */
  public void dump (PrintStream strm)
  {
      // "?" appears only if m_eType holds a value that setType would reject. Example output:
      // "c1:id:C,8,0,0,,,,,Y".
      String sType = (m_eType == IColumn.TYPE_CHARACTER) ? "C" :
            (m_eType == IColumn.TYPE_NUMERIC) ? "N" : "?";
      String sNullable = (m_bNullable) ? "Y" : "N";
      strm.println(getName() + ":" + getID() + ":" + sType + "," + m_length + "," + m_BeginPosition + ","+ m_EndPosition + "," +  
            m_sFormat + "," + m_sInformat + "," + m_sSortOrder + "," + m_sSummaryRole + "," + sNullable);
  }  

   /**
   * Gets a string of the possible attributes and their values in the SAS attrib statement.
   * Informats are written when formats are.
   *
   * @param needQuotes
   *            If the name of the variable needs to be quoted
   * @param isDataStep
   *            If this is used in a datastep
   * @param needFormats
   *            If formats and informats should be set as well.
   * @param needLabels
   *            If labels should be set as well
   * @return The attribute statement.
   */
  public String getAttribStatement (boolean needQuotes, boolean isDataStep, boolean needFormats, boolean needLabels)
  {
      // Informats are written exactly when formats are.
      return getAttribStatement(needQuotes, isDataStep, needFormats, needFormats, needLabels);
  }

   /**
   * Gets a string of the possible attributes and their values in the SAS attrib statement.
   * <p>
   * Each attribute after the first is put on its own line, indented 3 spaces.
   * In a datastep the attributes are wrapped in an attrib statement ending in a newline.
   *
   * @param needQuotes
   *            If the name of the variable needs to be quoted
   * @param isDataStep
   *            If this is used in a datastep
   * @param needFormats
   *            If formats should be set as well.
   * @param needInformats
   *            If informats should be set as well.
   * @param needLabels
   *            If labels should be set as well
   * @return The attribute statement, or an empty string if the column has no name.
   */
  public String getAttribStatement (boolean needQuotes, boolean isDataStep, boolean needFormats, boolean needInformats,
                                    boolean needLabels)
  {
      StringBuffer attrib = new StringBuffer();

      String columnName = getName();
      if ( columnName == null || columnName.length() == 0 )
      {
        return "";
      }
      else
      {
        // The name goes through getColumnName only when quoting is requested; otherwise the plain
        // name is used.
        if(needQuotes)
          columnName = getColumnName(needQuotes);
        attrib.append( columnName );
        String lengthStm = getLengthStatement(isDataStep);
        if ( lengthStm != null && lengthStm.length() > 0 )
            attrib.append(" ").append( lengthStm);
        if ( needFormats)
        {
          String fmtStm = getFormatStatement();
          if (fmtStm != null && fmtStm.length() > 0)
            attrib.append("\n").append(fmtStm);
        }
        if ( needInformats)
        {
          String infmtStm = getInformatStatement();
          if (infmtStm != null && infmtStm.length() > 0)
            attrib.append("\n").append(infmtStm);
        }
        if ( needLabels )
        {
          String labelStatement = getLabelStatement();
          if ( labelStatement != null && labelStatement.length() > 0)
            attrib.append("\n").append( labelStatement );
        }
          String stmt = attrib.toString();
          // Example: a character column "x" of length 20 with no format or label gives "attrib x
          // length = $20; \n" in a data step and "x length = 20" otherwise. Each extra attribute
          // goes on a new line indented 3 spaces.
          if ( isDataStep)
              stmt = "attrib " + stmt.replaceAll("\n", "\n   ") + "; \n";
          else
              stmt = stmt.replaceAll("\n", "\n   ");
          return stmt;
      }
  }

  public boolean equalsName (IColumn compareColumn, boolean quotes)
  {
  		return equalsName(compareColumn.getName(), quotes);
  }

  public boolean equalsName (String compareName, boolean quotes)
  {
	  // Quoted names compare case-sensitively and unquoted names ignore case. Throws
	  // NullPointerException if this column has no name.
	  if (quotes)
		  return getName().equals(compareName);
	  else
		  return getName().equalsIgnoreCase(compareName);
  }

	/**
	* Return true if another column has the same format, ignoring case.
	* */
	public boolean equalsFormat(IColumn compareColumn)
	{
		return getFormat().equalsIgnoreCase(compareColumn.getFormat());
	}
	/**
	* Return true if another column has the same informat, ignoring case.
	* */
	public boolean equalsInformat(IColumn compareColumn)
	{
		return getInformat().equalsIgnoreCase(compareColumn.getInformat());
	}
	public boolean equalsLabel (IColumn compareColumn)
	{
		// Labels compare case-sensitively, unlike formats and informats.
		return getDescription().equals(compareColumn.getDescription());
    }
	/**
	 * @return A valid format for the column.
	 */
    
    public String getValidFormat()
    {
        return WsColumnMetadataUtil.makeValidFmtName(getFormat(), true, m_eType == IColumn.TYPE_CHARACTER ? "C" : "N");
    }
    
    public String getValidInformat()
    {
        return WsColumnMetadataUtil.makeValidFmtName(getInformat(), false, m_eType == IColumn.TYPE_CHARACTER ? "C" : "N");
    }
	
	
	
	
	/**
	* Returns the format attribute of the column for a SAS statement,
	* e.g. "format = date7.", or an empty string if the column has no format.
	* */
	public String getFormatStatement()
	{
        StringBuffer formatStatement = new StringBuffer();
        String format = getFormat();

        // Avoid special case of column with blank format - no point in writing
        if ( format != null && !"".equals(format) )
        {
              // The raw format is tested for blank, but the value written is the one returned by
              // getValidFormat.
              formatStatement.append("format = ").append(getValidFormat());
        }
        return formatStatement.toString();
	}
   
    
    
    
    /**
     * Returns the informat attribute of the column for a SAS statement,
     * or an empty string if the column has no informat.
     * */
     public String getInformatStatement()
     {
         StringBuffer informatStatement = new StringBuffer();
         String informat = getInformat();

         // Avoid special case of column with blank informat - no point in writing
         if ( informat != null && !"".equals(informat) )
         {
             informatStatement.append("informat = ").append(getValidInformat());
         }
         return informatStatement.toString();
     }

	/**Return as the statement for the length of a column. 
	 * Gives you the full length statement even for numeric columns.
	 * \sa getLengthStatement()
	 **/ 
	public String getLengthStatement(boolean isDataStep)
	{
		return getLengthStatement(isDataStep, true);
	}

	/** Return as the statement for the length of a column. 
	* Gives you the full length statement even for numeric columns.
	* \sa getLengthStatement()
	*/ 
	public String getLengthStatement(boolean isDataStep, boolean includeLabel)
	{
		StringBuffer lengthStatement = new StringBuffer();
		if ( includeLabel )
    		lengthStatement.append( "length = "); 
        // The "$" prefix is added only for character columns in a data step, e.g. "length = $20",
        // or "$20" when includeLabel is false.
        if (m_eType == TYPE_CHARACTER && isDataStep)
		{
            lengthStatement.append("$");
        }
		lengthStatement.append(getLength());
		return lengthStatement.toString();
	}

	public String getLabelStatement()
	{
		return CodeSegment.getLabelStatement(getDescription()).toString();
	}

	public boolean isColumnNameValidSASV7()
	{
		// Assumes that they are not quoting the name.
		return Names.validateSASVariableName(getColumnName(false, false),
				false);
	}


  //
  // nested classes
  //

  private class SetTableHelper extends AbstractSecondaryAttributeHelper
  {
    public SetTableHelper ()
    {
      super(BaseColumn.this);
    }


    /**
     * addTo and removeFrom keep the table's column list in step when this column's table changes.
     */
    protected void addTo (IObject primary)
    {
      ((ITable)primary).addColumn(BaseColumn.this);
    }


    protected void removeFrom (IObject primary)
    {
      ((ITable)primary).removeColumn(BaseColumn.this);
    }
  }

  /**
   * Undo and redo replay through setType, so switching back to numeric clamps the length again.
   */
  private class SetTypeUndoable extends AbstractUndoableEdit
  {
    private int m_eOldType;
    private int m_eNewType;

    public SetTypeUndoable(int eOldType, int eNewType)
    {
        m_eOldType = eOldType;
        m_eNewType = eNewType;
    }


    public void undo()
    {
      super.undo();
      BaseColumn.this.setType(m_eOldType);
    }


    public void redo()
    {
      super.redo();
      BaseColumn.this.setType(m_eNewType);
    }
  }


  /**
   * Undo and redo replay through setLength, so a restored numeric length is clamped again to 3 to
   * 8.
   */
  private class SetLengthUndoable extends AbstractUndoableEdit
  {
    private int m_oldLength;
    private int m_newLength;

    public SetLengthUndoable(int oldLength, int newLength)
    {
        m_oldLength = oldLength;
        m_newLength = newLength;
    }


    public void undo()
    {
      super.undo();
      BaseColumn.this.setLength(m_oldLength);
    }


    public void redo()
    {
      super.redo();
      BaseColumn.this.setLength(m_newLength);
    }
  }

  private class SetBeginPositionUndoable extends AbstractUndoableEdit
  {
      private int m_oldBeginPosition;
      private int m_newBeginPosition;
    
      public SetBeginPositionUndoable(int oldBeginPosition, int newBeginPosition)
      {
	  m_oldBeginPosition = oldBeginPosition;
	  m_newBeginPosition = newBeginPosition;
      }
    
 
      public void undo()
      {
	  super.undo();
	  BaseColumn.this.setBeginPosition(m_oldBeginPosition);
      }
      
      
      public void redo()
      {
	  super.redo();
	  BaseColumn.this.setBeginPosition(m_newBeginPosition);
      }
  }

  private class SetEndPositionUndoable extends AbstractUndoableEdit
  {
      private int m_oldEndPosition;
      private int m_newEndPosition;
    
      public SetEndPositionUndoable(int oldEndPosition, int newEndPosition)
      {
	  m_oldEndPosition = oldEndPosition;
	  m_newEndPosition = newEndPosition;
      }
    
      
      public void undo()
      {
	  super.undo();
	  BaseColumn.this.setEndPosition(m_oldEndPosition);
      }
      
      
      public void redo()
      {
	  super.redo();
	  BaseColumn.this.setEndPosition(m_newEndPosition);
      }
  }

  private class SetSortOrderUndoable extends AbstractUndoableEdit
  {
    private String m_oldSortOrder;
    private String m_newSortOrder;

    public SetSortOrderUndoable(String oldSortOrder, String newSortOrder)
    {
        m_oldSortOrder = oldSortOrder;
        m_newSortOrder = newSortOrder;
    }


    public void undo()
    {
      super.undo();
      BaseColumn.this.setSortOrder(m_oldSortOrder);
    }


    public void redo()
    {
      super.redo();
      BaseColumn.this.setSortOrder(m_newSortOrder);
    }
  }
  private class SetFormatUndoable extends AbstractUndoableEdit
  {
    private String m_oldFormat;
    private String m_newFormat;

    public SetFormatUndoable(String oldFormat, String newFormat)
    {
        m_oldFormat = oldFormat;
        m_newFormat = newFormat;
    }
  

    public void undo()
    {
      super.undo();
      BaseColumn.this.setFormat(m_oldFormat);
    }


    public void redo()
    {
      super.redo();
      BaseColumn.this.setFormat(m_newFormat);
    }
  }
  private class SetInformatUndoable extends AbstractUndoableEdit
  {
    private String m_oldInformat;
    private String m_newInformat;

    public SetInformatUndoable(String oldInformat, String newInformat)
    {
        m_oldInformat = oldInformat;
        m_newInformat = newInformat;
    }
  

    public void undo()
    {
      super.undo();
      BaseColumn.this.setInformat(m_oldInformat);
    }


    public void redo()
    {
      super.redo();
      BaseColumn.this.setInformat(m_newInformat);
    }
  }
  private class SetNullableUndoable extends AbstractUndoableEdit
  {
    private boolean m_oldNullable;
    private boolean m_newNullable;

    public SetNullableUndoable(boolean oldNullable, boolean newNullable)
    {
        m_oldNullable = oldNullable;
        m_newNullable = newNullable;
    }
  

    public void undo()
    {
      super.undo();
      BaseColumn.this.setNullable(m_oldNullable);
    }


    public void redo()
    {
      super.redo();
      BaseColumn.this.setNullable(m_newNullable);
    }
  }
  private class SetSummaryRoleUndoable extends AbstractUndoableEdit
  {
    private String m_oldSummaryRole;
    private String m_newSummaryRole;

    public SetSummaryRoleUndoable(String oldSummaryRole, String newSummaryRole)
    {
        m_oldSummaryRole = oldSummaryRole;
        m_newSummaryRole = newSummaryRole;
    }
  

    public void undo()
    {
      super.undo();
      BaseColumn.this.setSummaryRole(m_oldSummaryRole);
    }


    public void redo()
    {
      super.redo();
      BaseColumn.this.setSummaryRole(m_newSummaryRole);
    }
  }
  

  
}
