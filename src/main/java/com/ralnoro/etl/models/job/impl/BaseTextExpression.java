package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IOMRPersistable;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IExternalTable;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.RowSelector;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.metadata.remote.Variable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.undo.AbstractUndoableEdit;

/*
   The tokenized text is stored in metadata and detokenized when code is generated,
   so that the same expression can be resolved for different contexts, such as
   passthru or non-passthru code, or code inside or outside of libnames.
*/
public class BaseTextExpression extends AbstractExpression implements ITextExpression
{

  // data members
  private String m_sText;           // Actual/Detokenized text value of expression
  private String m_sTokenizedText;  // Tokenized text value of expression
  protected IObject[] m_lObjects;

  protected HashMap m_hmTokenizedVarObjects;    // Token markers mapped to their underlying objects
                                                // Ex:
                                                // [0] -> ORDERS.QUANTITY column

  protected HashMap m_hmTokenToRememberedObjects; // Token markers mapped to remembered column names (name and type) to assist
                                                  // with searching for columns that were lost and subsequently added again

  // Properties controling Metadata IOMRPersistable and actual source code
  protected String           m_sVariableValueType;

  private   String           m_sTextStoreRole;  // TextStore:TextRole

  private   String           m_sSourceCodeAnchorID;   // RowSelector: FullyQualifiedID

  // m_sVariablesAnchorID and m_sVariablesAnchorType should be set via
  // setExpressionAnchor() or setExpressionAnchorID(), either by setting the
  // transformation or by setting it by the ID & CMType
  private   String           m_sVariablesAnchorID;    // Transformation ID  Or, some object that can own the substitution variables.
  private   String           m_sVariablesAnchorType;  // Transformation type

  // m_lSubstituteVariablesIDs identify the IDs of the Variable objects
  // to be reused
  protected List             m_lSubstituteVariablesIDs = new ArrayList();
  protected boolean          m_bChangedDuringLoad;

  private static String MISSING_COLUMN_MSG = RB.getStringResource("BaseTextExpression.MissingColumnMsg.txt");

  /**
   * Constructor that creates a blank text expression.
   * <p>
   * In addition to the {@link AbstractExpression#AbstractExpression(String, IModel)} parameters, this model
   * also creates the maps used to track the objects behind the tokens of the expression.
   *
   * @param sID  the object ID used within a IModelProvider
   * @param model  the IModelProvider
   */
  public BaseTextExpression(final String sID, final IModel model)
  {
    super(sID, model);
    this.m_hmTokenizedVarObjects = new HashMap();
    this.m_hmTokenToRememberedObjects = new HashMap();
    // An empty initial text keeps setText's comparison off null. The tokenized text stays null
    // until tokenizeText runs.
    this.m_sText = "";
    this.m_bChangedDuringLoad = false;
  }

  /**
   * Returns the default name of the model.
   * @return model name
   */
  protected String getDefaultName()
  {
    return "Expression";
  }

  /**
   * Listen for model change events on the objects that are associated with this expression and
   * update the expression accordingly.
   * <p>
   * This implementation assumes that a deleted column was deleted from the job for good.
   *
   * @param ev  the ModelChanged NotifyEvent
   * @see com.ralnoro.etl.models.ModelChangedEvent
   */
  public void notify(final NotifyEvent ev)
  {
    final IObject object = (IObject)ev.getSource();
    final int iType = ev.getType();
    if (object == null) return;

    // Type 0 is handled as removal of the source object. A column is kept as a remembered name;
    // any other object just leaves its markers mapped to null.
    if (iType == 0)
    {
      // Since Columns not updated, remove the column token and text.
      if (object instanceof IColumn)
      {
        replaceColumn((IColumn)object, null);

      }
      // Object can be something else other than column
      else
      {
        final Iterator iterKeys = this.m_hmTokenizedVarObjects.keySet().iterator();
        while (iterKeys.hasNext())
        {
          final String marker = (String)iterKeys.next();
          final IObject variable = (IObject)this.m_hmTokenizedVarObjects.get(marker);
          // All markers pointing at the removed object are cleared, not just the first.
          if (variable != null && variable.equals(object))
          {
            this.m_hmTokenizedVarObjects.put(marker, null);
          }
        }

        this.m_sText = detokenizeText(null, false, false);
        fireModelChangedEvent("TextExpression:TextChanged", this);
      }
    }

    super.notify(ev);
  }

  /**
   * Returns the expression type.
   *
   * @return "DERIVED" as the expression type.
   */
  public String getExpressionType()
  {
    return "DERIVED";
  }

  /**
   * Sets a flag indicating to the class that this expression uses the SQL syntax rules.
   *
   * @param useSQLSyntax   true if the table uses names with the SQL syntax flag set.
   * @see AbstractExpression#setUseSQLSyntax(boolean)
   */
   public void setUseSQLSyntax(final boolean useSQLSyntax)
   {
    // An unchanged flag returns early, so nothing is passed on to the superclass.
    if (isUseSQLSyntax() == useSQLSyntax) return;
    super.setUseSQLSyntax(useSQLSyntax);
   }

  /**
   * Returns true if the specified object is equal to this object.
   * Two expressions are considered to be equal if they have similar 'text' values.
   * The non-tokenized value is compared.
   *
   * @param obj  the expression to compare
   * @return true if the object is an expression and all values are equal.
   */
  public boolean contentEquals(final Object obj)
  {
    // check types
    if (obj == null) return false;
    if (!(obj instanceof IExpression)) return false;
    final IExpression expression = (IExpression)obj;

    // Do other field level comparisons to determine equality...
    try
    {
      // Equality compares detokenized text with no server and no quotes, so different objects that
      // render the same name count as equal.
      if (this.getText(null, false).equals(expression.getText(null, false)) == false) return false;
      return true;
    }
    catch(RemoteException e)             { ModelLogger.getDefaultLogger().error("Exception", e); return false; }
    catch(CodegenException e)            { ModelLogger.getDefaultLogger().error("Exception", e); return false; }
    catch(MdException e)                 { ModelLogger.getDefaultLogger().error("Exception", e); return false; }
    catch(BadServerDefinitionException e){ ModelLogger.getDefaultLogger().error("Exception", e); return false; }
    catch(BadLibraryDefinitionException e){ ModelLogger.getDefaultLogger().error("Exception", e); return false; }
    catch(ServerException e)             { ModelLogger.getDefaultLogger().error("Exception", e); return false; }
  }

  // Methods implementing the ITextExpression


  /**
   * Set the source text and associated objects.
   * <p>
   * The objects in the array represent the underlying objects that are mapped
   * to the tokens in the expression.  Maintaining order of the objects to the
   * tokens is important.
   *
   * @param sText  The raw text of the expression.
   * @param objects The objects that are in the expression.
   */
  public void setText(final String sText, final IObject[] objects)
  {
    // If there is no change don't set it.
    if (this.m_sText.equals(sText)) return;

    // Remove listener from objects
    if ((this.m_lObjects != null) && (this.m_lObjects.length > 0))
    {
      // Listeners on the previous objects are dropped first. tokenizeText adds them back only for
      // objects that actually match.
      for (int i = 0; i < this.m_lObjects.length; i++) this.m_lObjects[i].removeNotifyListener(this);
    }
    final Iterator iterOld = this.m_hmTokenizedVarObjects.values().iterator();
    while (iterOld.hasNext())
    {
      final IObject oldObject = (IObject)iterOld.next();
      if (oldObject != null) oldObject.removeNotifyListener(this);
    }

    // Record the change for undo.
    if (this.isUndoSupported()){
      this.undoableEditHappened(new SetTextUndoable(this.m_sText, this.m_lObjects, sText, objects));
    }

    // Set the text and object list.
    this.m_sText = sText;
    // This array must stay in the order the objects were given, because the marker numbers are
    // positions in it.
    this.m_lObjects = objects;

    // Tokenize the text everytime is changed
    tokenizeText();

    this.fireModelChangedEvent("TextExpression:TextChanged", this);
  }

  /**
   * Returns the detokenized text value for the expression.
   *
   * @param currentServer  the current connected server or host to detokenize against.
   * @param quotes         adds surrounding quotes to the object names if necessary.
   * @return the detokenized text expression.
   * @see ITextExpression#getText(IServer, boolean)
   */
  public String getText(final IServer currentServer, final boolean quotes)
  {
    return getText(currentServer, quotes, false);
  }

  /**
   * Returns the detokenized text value for the expression.
   *
   * @param currentServer  the current connected server or host to detokenize against.
   * @param quotes         adds surrounding quotes to the object names if necessary.
   * @param passthru       uses passthru field name syntax.
   * @return the detokenized text expression
   * @see ITextExpression#getText(IServer, boolean, boolean)
   */
  public String getText(final IServer currentServer, final boolean quotes, final boolean passthru)
  {
    return detokenizeText(currentServer, quotes, passthru);
  }

  /**
   * Returns the tokenized text value for the expression.
   *
   * @return the tokenized text expression
   * @see ITextExpression#getTokenizedText()
   */
  public String getTokenizedText()
  {
    return this.m_sTokenizedText;
  }

  /**
   * Returns an array of source objects that are used by the expression.
   *
   * @return an array of objects that are used by the expression.
   * @see  ITextExpression#getSources()
   */
  public IObject[] getSources()
  {
    // The order follows HashMap iteration, not position in the text. An entry is null where its
    // object was removed.
    final List lObjects = new ArrayList();
    final Map  tokenObjects = getTokenObjects();

    final Iterator iterKeys = tokenObjects.keySet().iterator();
    while (iterKeys.hasNext())
    {
      final String marker = (String)iterKeys.next();
      lObjects.add(tokenObjects.get(marker));
    }

    return (IObject[])lObjects.toArray(new IObject[lObjects.size()]);
  }

  /**
   * Captures the raw generated source code from an expression.
   *
   * @param codeSegment  A code segment for capturing the source code output.
   * @param usePassthru  true if passthru syntax is used.
   * @throws CodegenException
   * @throws MdException
   * @throws RemoteException
   * @throws BadServerDefinitionException
   * @throws BadLibraryDefinitionException
   * @throws ServerException
   */
  public ICodeSegment getGeneratedCode(final ICodeSegment codeSegment, final boolean usePassthru)
  throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
  {
    codeSegment.addSourceCode(detokenizeText(codeSegment.getCurrentServer(), codeSegment.isQuoting(), usePassthru));
    return codeSegment;
  }

  /**
   * Returns true if the specified column is found within the expression.
   *
   * @param column   the column to check to see if the expression contains it.
   * @return true if this expression contains an association of the specified column.
   * @see  ITextExpression#containsColumn(IColumn)
   */
  public boolean containsColumn(final IColumn column)
  {
    final Map tokenObjects = getTokenObjects();
    return tokenObjects.containsValue(column);
  }

  /**
   * Returns true if the specified table is found within the expression.
   *
   * @param table   the table to check to see if the expression contains it.
   * @return true if this expression contains an association of the specified table.
   * @see  ITextExpression#containsTable(ITable)
   */
  public boolean containsTable(final ITable table)
  {
    ITable table2 = null;
    final Map tokenObjects = getTokenObjects();
    // A column also counts as containing its owning table.
    final IObject[] objects = getSources();

    for(int i = 0; i < objects.length; i++)
    {
      final IObject object = objects[i];
      if ((object instanceof ITable) && object.equals(table)) return true;
      if (object instanceof IColumn)
      {
        final IColumn col = (IColumn)object;
        table2 = col.getTable();
        if (table2 != null && table2.equals(table)) return true;
      }
    }

    return tokenObjects.containsValue(table);
  }

  /*
   * Convience method that returns true is the column information contained is found
   * within the structure of the expression.  Column property values to be considered
   * is the:
   *   - Column name.
   *   - The column type.
   *
   * @param column  The column to check to determine if it exists within the expression.
   * @return true if the column is found in the expression.
   */
  public boolean containsRememberedColumn(final IColumn column)
  {
    final String sName = getRememberedName(column);
    return this.m_hmTokenToRememberedObjects.containsValue(sName);
  }

  /*
   * Returns the name identifer as a string for the column information.  The
   * name and type are used.
   *
   * @param column  The column to get the remember name identifier.
   * @return String representation of the remembered name.
  */
  private String getRememberedName(final IColumn column)
  {
    // The remembered identity is the column name, a space and its type, for example "QUANTITY "
    // followed by the type.
    return new StringBuffer().append(column.getName()).append(" ").append(column.getType()).toString();
  }

  /**
   * The specified table has had one or more of its columns changed.  Replace
   * old columns with new ones if text expression contained them.
   *
   * Algorithm executed is:
   *   - for each old column find the matching new column by name
   *   - replace old column with the new one, or remove it if not found
   *
   * @param oldTable  The older table with possible old column objects no longer in the new import
   * @param newTable  The new table that may contain old columns.
   * @see ITextExpression#replaceTableColumns(ITable, ITable)
   */
  public void replaceTableColumns(final ITable oldTable, final ITable newTable)
  {
    if (oldTable == null) return;

    final IColumn[] oldColumns = oldTable.getColumns();
    IColumn[] newColumns = null;
    if (newTable != null) newColumns = newTable.getColumns();

    // Search for the new columns and  if present, replace.
    for (int i = 0; i < oldColumns.length; i++)
    {
      boolean isFound = false;
      final IColumn oldColumn = oldColumns[i];
      IColumn newColumn = null;

      if (newColumns != null)
      {
        for(int j = 0; j < newColumns.length; j++)
        {
          newColumn = newColumns[j];
          // Columns are matched by quoted name, compared case-sensitively.
          if (newColumn.getColumnName(true).equals(oldColumn.getColumnName(true)))
          {
            isFound = true;
            replaceColumn(oldColumn, newColumn);
            break;
          }
        }

        // If column not found it has been deleted.
        if (isFound == false) replaceColumn(oldColumn, null);
      }
      // Table deleted
      else
      {
        // With the new table gone, every old column is mapped to null and remembered.
        replaceColumn(oldColumn, newColumn);
      }
    }
  }

  /**
   * Replace or add the current column within the text expression.
   *
   * @param oldColumn   The older column that previousily loaded.
   * @param newColumn  The new column object to replace the old column in the text expression.
   *
   * @see ITextExpression#replaceColumn(IColumn, IColumn)
   */
  public void replaceColumn(final IColumn oldColumn, final IColumn newColumn)
  {
    boolean hasChanged = false;

    // Remove notification on old column object
    if (oldColumn != null && containsColumn(oldColumn)) oldColumn.removeNotifyListener(this);

    // New Column object has a "fantom" name from the lost object column object in the
    // list of remember objects.  Consolidate the names and reset the reference within
    // the tokenized text if found. Search the list to see if the column was found.
    if (oldColumn == null && newColumn != null && containsRememberedColumn(newColumn))
    {
      // Find the 'fantom' old column token reference and replace it withthe new one.
      final String sName = getRememberedName(newColumn);
      final Iterator iterKeys = this.m_hmTokenToRememberedObjects.keySet().iterator();
      while (iterKeys.hasNext())
      {
        final String marker = (String)iterKeys.next();
        final String sOldName = (String)this.m_hmTokenToRememberedObjects.get(marker);
        // containsRememberedColumn matches exactly, but the marker is chosen by a case-insensitive
        // comparison.
        if (sName.equalsIgnoreCase(sOldName))
        {
          this.m_hmTokenizedVarObjects.put(marker, newColumn);
          hasChanged = true;
          if (isUndoSupported()){
            undoableEditHappened(new ReplaceColumnUndoable(oldColumn, newColumn, marker));
          }
          this.m_hmTokenToRememberedObjects.remove(marker);
          break;
        }
      }
    }

    // Found the column in token list
    if (hasChanged == false)
    {
      // Search through the exprssion token object lists and replace the old column object
      // with the new one.  If they old and the new are null, do brute force token map
      // to hashmap object replace of the first INVALID marker found.
      final Iterator iterKeys = this.m_hmTokenizedVarObjects.keySet().iterator();
      while (iterKeys.hasNext())
      {
        final String marker = (String)iterKeys.next();
        final IObject object = (IObject)this.m_hmTokenizedVarObjects.get(marker);
        // Every marker mapped to the old column is updated; this path does not stop at the first
        // match.
        if (object != null && object.equals(oldColumn))
        {
          this.m_hmTokenizedVarObjects.put(marker, newColumn);
          hasChanged = true;
          if (isUndoSupported()){
            undoableEditHappened(new ReplaceColumnUndoable(oldColumn, newColumn, marker));
          }

          // lets remember this column a little, if lost in the future
          // add to expression then it will used the remembered token for replacement
          if (newColumn == null)
          {
            final String sName = getRememberedName(oldColumn);
            this.m_hmTokenToRememberedObjects.put(marker, sName);
          }
        }
        // If the old and new column are both null, replace the first invalid token found.
        else if (object == null && oldColumn == null)
        {
          this.m_hmTokenizedVarObjects.put(marker, newColumn);
          hasChanged = true;
          if (isUndoSupported()){
            undoableEditHappened(new ReplaceColumnUndoable(oldColumn, newColumn, marker));
          }
          break;
        }
      }
    }

    // Column added or updated within expression
    if (hasChanged == true)
    {
      this.m_sText = detokenizeText(null, false, false);
      fireModelChangedEvent("TextExpression:TextChanged", this);

      // Start notification on any new column objects
      if (newColumn != null) newColumn.addNotifyListener(this);
    }
  }

  // Persistence handling

  /**
   * Sets the OMR Transformation object used as the owner of the expression.  This is
   * used by the OMR adapter to set an owner for purposes of saving the expression to OMR.
   *
   * @param mdo  The transformation owning the 'SourceCode' and 'SubstitutionVariables' associations.
   * @throws MdException
   * @throws RemoteException
   * @see  ITextExpression#setExpressionAnchor(AbstractTransformation)
   */
  public void setExpressionAnchor(final AbstractTransformation mdo) throws MdException, RemoteException
  {
    this.m_sVariablesAnchorID = mdo.getFQID();
    this.m_sVariablesAnchorType = mdo.getCMetadataType();
    // Setting the expression anchor clears any RowSelector anchor, so setSourceCodeAnchor must be
    // called after it.
    this.m_sSourceCodeAnchorID = "";
  }

  /**
   * Sets the OMR Transformation ID and Type used as the owner of the expression.  This is
   * used by the OMR adapter to set an owner for purposes of saving the expression to OMR.
   *
   * @param sID  the transformation ID associated to the Expression.  When saving the 'Assoc. SourceCode' attribute is set.
   * @param sType  the transformation type associated to the Expression.  When saving the 'Assoc. SubstitutionVariables' attribute is set.
   * @see  ITextExpression#setExpressionAnchorID(String, String)
   */
  public void setExpressionAnchorID(final String sID, final String sType)
  {
    this.m_sVariablesAnchorID = sID;
    this.m_sVariablesAnchorType = sType;
    this.m_sSourceCodeAnchorID = "";
  }

  /**
   * Sets the RowSelector object used as the owner of the expression.  This is used by the
   * OMR adapter to set an owner for purposes of saving the expression to OMR.
   *
   * @param mdo  the RowSelector owning the 'SourceCode' association.
   * @throws MdException
   * @throws RemoteException
   * @see  ITextExpression#setSourceCodeAnchor(RowSelector)
   */
  public void setSourceCodeAnchor(final RowSelector mdo) throws MdException, RemoteException
  {
    this.m_sSourceCodeAnchorID = mdo.getFQID();
  }

  /**
   * Sets the Row Selector object ID used as the owner of the expression.  This is used by the
   * OMR adapter to set an owner for purposes of saving the expression to OMR.
   *
   * @param sID  the ID of the RowSelector.
   * @see  ITextExpression#setSourceCodeAnchorID(String)
   */
  public void setSourceCodeAnchorID(final String sID)
  {
    this.m_sSourceCodeAnchorID = sID;
  }

  /**
   * Sets the OMR Transformation object used as the owner of the expression.  This is
   * used by the OMR adapter to set an owner for purposes of saving the expression to OMR.
   *
   * @param mdo  the Transformation owning the 'SubstitutionVariables' association.
   * @throws MdException
   * @throws RemoteException
   * @see  ITextExpression#setSubstituteVariablesAnchor(AbstractTransformation)
   */
  public void setSubstituteVariablesAnchor(final AbstractTransformation mdo) throws MdException, RemoteException
  {
    this.m_sVariablesAnchorID = mdo.getFQID();
    this.m_sVariablesAnchorType = mdo.getCMetadataType();
  }

  /**
   * Sets the Transformation object and type used as the owner of the expression.  This is
   * used by the OMR adapter to set an owner for purposes of saving the expression to OMR.
   *
   * @param sID  the ID of the owner of the SubstitutionVariables (ex, transformation)
   * @param sType  the CMetadataType of the transformation (ex, Join).
   * @see  ITextExpression#setSubstituteVariablesAnchorID(String, String)
   */
  public void setSubstituteVariablesAnchorID(final String sID, String sType)
  {
    this.m_sVariablesAnchorID = sID;
    this.m_sVariablesAnchorType = sType;
  }

  /**
   * Sets the variable type used for future persistence property.
   * This property is used by the OMR adapter to save the variable value when saving the expression to OMR.
   *
   * @param sValueType Type of variable marker being used prior to saving the expression to OMR.
   * @see  ITextExpression#setVariablesValueType(String)
   */
  public void setVariablesValueType(final String sValueType)
  {
    this.m_sVariableValueType = sValueType;
  }

  /**
   * Sets the role used for the text store when initially persisted to OMR.
   *
   * @param sRole role used for the text store.
   * @see ITextExpression#setTextStoreRole(String)
   */
  public void setTextStoreRole(final String sRole)
  {
    this.m_sTextStoreRole = sRole;
  }

  /**
   * Returns the role used for the text store when initially persisted to OMR.
   *
   * @return role used for the text store.
   * @see ITextExpression#setTextStoreRole(String)
   */
  public String getTextStoreRole()
  {
    // An unset or empty role reads as "FeatureMapExpression", the same default saveToOMR writes.
    if (this.m_sTextStoreRole != null && this.m_sTextStoreRole.length() != 0) return this.m_sTextStoreRole;
    return "FeatureMapExpression";
  }

  /**
   * Returns the potential problems, if any, that occur on an object.  An empty List
   * is returned if there are no warnings.
   * This method exists to support the GUI and does not directly affect the execution of a step.
   *
   * @return potential problems for an object.
   */
  public List getWarnings()
  {
    final List reasons = new ArrayList();
    final String text = getText(null, true);
    final int lineBreakIndex = text.indexOf("\n");
    // The warning is raised only when the quoted text is longer than 150 characters and has no
    // line break.
    if (text.length() > 150 && lineBreakIndex == -1)
    {
      reasons.add(MessageFormat.format(RB.getStringResource("Expression.ReasonsIncomplete.NoLineBreaks.txt"),
      new Integer(255)));
    }

    return reasons;
  }

  /**
   * Returns whether or not the expression is considered to
   * be complete.
   *
   * @return <code>true</code> if expression has everything it needs, <code>false</code> otherwise.
   */
  public boolean isComplete()
  {
    int missingIndex = -1;

    // Search the text for the missing column message.
    missingIndex = getText(null, false).indexOf(MISSING_COLUMN_MSG);
    if (missingIndex > -1) return false;
    return true;
  }

  /**
   * Returns the reasons why the expression is considered to
   * be incomplete.  An empty List is returned if the
   * expression is complete.
   *
   * @return reasons why the expression is incomplete.
   */
  public List getReasonsIncomplete()
  {
    final List reasons = super.getReasonsIncomplete();
    int missingIndex = -1;

    // Search the text for the missing column message.
    missingIndex = this.m_sText.indexOf(MISSING_COLUMN_MSG);
    if (missingIndex >= 0)
    {
      reasons.add(RB.getStringResource("BaseTextExpression.ReasonsIncomplete.MissingTokens.txt"));
    }
    return reasons;
  }

  /**
   * Saves the expression to an XML stream.
   *
   * @param strm   an output stream to write the XML into.
   * @throws IOException
   */
  public void saveXMLToStream(final OutputStream strm) throws IOException
  {
  }

  /**
   * Loads the data from the specified XML stream.
   *
   * @param strm   an input stream that contains the XML data.
   * @throws IOException
   */
  public void loadXMLFromStream(final InputStream strm) throws IOException
  {
  }

  /**
   * Saves the Expression information and underlying TextStore to OMR.
   *
   * @param omr  the OMR Adapter
   * @throws MdException
   * @throws RemoteException
   * @see IOMRPersistable#saveToOMR(OMRAdapter)
   */
  public void saveToOMR(final OMRAdapter omr) throws MdException, RemoteException
  {
    // Nothing is written unless the expression is marked changed.
    if (isChanged() == false) return;

    super.saveToOMR(omr);

    // Tie the Expression to the TextStore, since it is the underlying real expression.
    final TextStore mdoTS = (TextStore)omr.acquireOMRObject(this);
    // A null tokenized text is stored as an empty string.
    if (this.m_sTokenizedText == null){
      mdoTS.setStoredText("");
    }else{
      mdoTS.setStoredText(this.m_sTokenizedText);
    }

    // Set up the text store role if blank
    if (this.m_sTextStoreRole == null || this.m_sTextStoreRole.length() == 0)
    {
      // The default role is written back into the field, matching what getTextStoreRole reports.
      this.m_sTextStoreRole = "FeatureMapExpression";
    }
    mdoTS.setTextRole(this.m_sTextStoreRole);

    // A variables anchor is required. Set it first with setExpressionAnchor, setExpressionAnchorID
    // or the SubstituteVariables setters.
    if (this.m_sVariablesAnchorID == null || this.m_sVariablesAnchorID.length() == 0)
    {
      throw new IllegalStateException("Save Error: Missing expression or variables anchor id.");
    }
    final AbstractTransformation mdoVariablesAnchor = (AbstractTransformation)omr.acquireOMRObject(this.m_sVariablesAnchorID, this.m_sVariablesAnchorType);

    saveSubstituteVariablesToOMR(omr, mdoVariablesAnchor);

    // A RowSelector anchor, when set, owns the source code. Otherwise the variables anchor owns
    // it.
    if (this.m_sSourceCodeAnchorID != null && this.m_sSourceCodeAnchorID.length() > 0)
    {
      // Set the source code
      final RowSelector mdoSourceCodeAnchor = (RowSelector)omr.acquireOMRObject(this.m_sSourceCodeAnchorID, "RowSelector");
      if (mdoSourceCodeAnchor != null){
        mdoSourceCodeAnchor.setSourceCode(mdoTS);
      }
    }
    else
    {
      // By default the SourceCodeAnchor will be the Transformation if
      // only an anchor for the transformation class set.
      mdoVariablesAnchor.setSourceCode(mdoTS);
    }

    setChanged(false);
  }

  /**
   * Saves the Substitute Variable objects for the underlying expression to OMR.
   * The IDs of previously saved Variables are reused, and leftover Variables
   * that are no longer needed are deleted.
   *
   * This method is only called if the BaseExpression Change flag is set.
   *
   * @param omr  the OMR Adapter
   * @param mdoAnchor  the AbstractTransformation that owns the SubstitutionVariables
   * @throws MdException
   * @throws RemoteException
   */
  protected void saveSubstituteVariablesToOMR(final OMRAdapter omr, final AbstractTransformation mdoAnchor) throws MdException, RemoteException
  {
    // Keep the IDs of the previously saved Variable objects so they can be reused
    final List lOldSubstituteVariablesIDs = this.m_lSubstituteVariablesIDs;
    // Old Variable IDs are reused first in, first out. Any IDs left after all markers are
    // processed are deleted below.
    this.m_lSubstituteVariablesIDs = new ArrayList(1);

    // Re-grab the new items from the tokens one by one.
    List lSubVars = mdoAnchor.getSubstitutionVariables(false);
    //Start out with the list being empty
    lSubVars.clear();

    final Map tokenObjects = getTokenObjects();
    final Iterator iterKeys = tokenObjects.keySet().iterator();
    while (iterKeys.hasNext())
    {
      final String marker = (String)iterKeys.next();
      IOMRPersistable object = (IOMRPersistable)tokenObjects.get(marker);
      Root mdoObject = null;
      // A marker mapped to null gets no Variable and is not saved.
      if(object != null)
      {
        mdoObject = omr.acquireOMRObject(object);
        String sVariableID;
        if(lOldSubstituteVariablesIDs.isEmpty())
        {
          sVariableID = createIDForNewObject();
        }
        else
        {
          sVariableID = (String)lOldSubstituteVariablesIDs.remove(0);
        }
        this.m_lSubstituteVariablesIDs.add(sVariableID);

        final Variable mdoVar = (Variable)omr.acquireOMRObject(sVariableID, "Variable");
        // The Variable is named as marker, " - " and the object's name, for example "[0] -
        // QUANTITY".
        mdoVar.setName(new StringBuffer().append(marker).append(" - ").append(((IObject)object).getName()).toString());
        mdoVar.setMarker(marker);
        // When unset, the value type defaults from the SQL-syntax flag and is kept for later
        // saves.
        if (this.m_sVariableValueType == null || this.m_sVariableValueType.length() == 0) m_sVariableValueType = isUseSQLSyntax() ? "long name" : "short name";
        mdoVar.setValueType(this.m_sVariableValueType);
        mdoVar.setAssociatedObject(mdoObject);
        lSubVars.add(mdoVar);
      }
    }

    //Delete the leftover, unused variables.
    while(lOldSubstituteVariablesIDs.isEmpty() == false)
    {
      omr.deleteOMRObject((String)lOldSubstituteVariablesIDs.remove(0), "Variable");
    }
  }

  /**
   * Loads the Expression information from OMR.
   *
   * @param omr the OMR Adapter
   * @throws MdException
   * @throws RemoteException
   * @see IOMRPersistable#loadFromOMR(OMRAdapter)
   */
  public void loadFromOMR(final OMRAdapter omr) throws MdException, RemoteException
  {
    super.loadFromOMR(omr);
    // The flag is reset before loading and becomes the changed state once loading ends.
    this.m_bChangedDuringLoad = false;

    // Load the TextStore that is tied to the Expression, since it is the underlying real expression.
    final TextStore mdoTS = (TextStore)omr.acquireOMRObject(this);
    this.m_sTextStoreRole = mdoTS.getTextRole();
    // The stored text is trimmed, so leading and trailing whitespace does not survive a save and
    // load.
    this.m_sTokenizedText = mdoTS.getStoredText().trim();

    // Loading needs the variables anchor ID set beforehand, just as saving does.
    if (this.m_sVariablesAnchorID == null || this.m_sVariablesAnchorID.length() == 0)
    {
      throw new IllegalStateException("Load Error: Missing expression or variables anchor id.");
    }
    final AbstractTransformation mdoVariablesAnchor = (AbstractTransformation)omr.acquireOMRObject(this.m_sVariablesAnchorID, this.m_sVariablesAnchorType);

    loadSubstituteVariablesFromOMR(omr, mdoVariablesAnchor);

    // Only the tokenized text is stored, so detokenize it for the UI
    this.m_sText = detokenizeText(null, false, false);
    setChanged(this.m_bChangedDuringLoad);
  }

  /**
   * Loads the SubstitutionVariables for the expression from the SubstitutionVariables collection.
   * The tokenized objects contains the tokens that represent the actual underlying objects found in
   * the expression.  These are loaded so that the tokens can be found and detokenized as needed.
   *
   * @param omr  the OMR Adapter
   * @param mdoAnchor  AbstractTransformation object that owns the SubstitutionVariables
   * @throws MdException
   * @throws RemoteException
   */
  protected void loadSubstituteVariablesFromOMR(final OMRAdapter omr, final AbstractTransformation mdoAnchor) throws MdException, RemoteException
  {
    this.m_lSubstituteVariablesIDs.clear();
    this.m_hmTokenizedVarObjects.clear();

    // Associate underlying variables to their designer objects
    final List lObjects = new ArrayList();
    final List lVariables = mdoAnchor.getSubstitutionVariables();
    for (int i = 0; i < lVariables.size(); i++)
    {
      final Variable mdoVariable = (Variable)lVariables.get(i);

      // Set the variables list so that we can associate new variables saved as part of this expression
      this.m_lSubstituteVariablesIDs.add(mdoVariable.getFQID());

      // Set the value type.
      this.m_sVariableValueType = mdoVariable.getValueType();

      // Tokenize the markers
      final String marker = mdoVariable.getMarker();

      final Root assocObject = mdoVariable.getAssociatedObject();
      // A Variable with no associated object maps its marker to null, which renders as the
      // missing-column text.
      if (assocObject == null)
      {
        this.m_hmTokenizedVarObjects.put(marker, null);
      }
      else
      {
        final IOMRPersistable modelObject = omr.acquireObject(assocObject);
        this.m_hmTokenizedVarObjects.put(marker, modelObject);

        lObjects.add(modelObject);
        ((IObject)modelObject).addNotifyListener(this);
      }
    }

    // Only resolved objects are kept here, in Variable order, so a marker's number need not equal
    // its position in this array after a load.
    this.m_lObjects = (IObject[])lObjects.toArray(new IObject[lObjects.size()]);
  }

  /**
   * Deletes the expression from the OMR repository.  Also deletes any underlying SubstitutionVariables.
   *
   * @param omr  the OMR Adapter
   * @throws MdException
   * @throws RemoteException
   */
  public void deleteFromOMR(final OMRAdapter omr) throws MdException, RemoteException
  {

    // A new expression was never saved, so there is nothing to delete.
    if (isNew()) return;

    // Delete the Substitution Variable objects associated to the expression and owning transformation
    for(int i = 0; i < this.m_lSubstituteVariablesIDs.size(); i++)
    {
      omr.deleteOMRObject((String)this.m_lSubstituteVariablesIDs.get(i), "Variable");
    }

    super.deleteFromOMR(omr);
  }

  /**
   * Returns the type of object to persist in Metadata.
   *
   * @return TextStore as the OMR object type.
   * @see IOMRPersistable#getOMRType()
   */
  public String getOMRType()
  {
    return "TextStore";
  }

  /**
   * Updates the ExpressionAnchor, SourceCodeAnchor and SubstitutionVariable IDS
   * used by the expression during a Copy/Paste operation.
   *
   * @param mapIDs Map containing the mapping of the objects.
   * @see IOMRPersistable#updateIDs(Map)
   */
  public void updateIDs(final Map mapIDs)
  {
    super.updateIDs(mapIDs);

    // Each ID is remapped for copy and paste; empty anchor IDs are left as they are.
    if (this.m_sVariablesAnchorID != null && this.m_sVariablesAnchorID.length() > 0)
    {
      this.m_sVariablesAnchorID = updateSubordinateID(this.m_sVariablesAnchorID, mapIDs);
    }
    if (this.m_sSourceCodeAnchorID != null && this.m_sSourceCodeAnchorID.length() > 0)
    {
      this.m_sSourceCodeAnchorID = updateSubordinateID(this.m_sSourceCodeAnchorID, mapIDs);
    }
    for(int i = 0; i < this.m_lSubstituteVariablesIDs.size(); i++)
    {
      final String sVariableID = (String)this.m_lSubstituteVariablesIDs.get(i);
      this.m_lSubstituteVariablesIDs.set(i, updateSubordinateID(sVariableID, mapIDs));
    }
  }

  /**
   * Returns the Map used to load persistent properties of non-zero based associations.
   * The SubstitutionVariables and SourceCode associations of the variables anchor type are added.
   *
   * @see  IOMRPersistable#getOMRLoadTemplateMap()
   */
  public Map getOMRLoadTemplateMap()
  {
    Map map = super.getOMRLoadTemplateMap();
    // SubstitutionVariables and SourceCode are loaded through the variables anchor type, so that
    // type must be set before this is called.
    List lAssociations = (List)map.get(this.m_sVariablesAnchorType);
    if (lAssociations == null)
    {
      lAssociations = new ArrayList();
      lAssociations.add("SubstitutionVariables");
      lAssociations.add("SourceCode");
      map.put(this.m_sVariablesAnchorType, lAssociations);
    }
    else
    {
      lAssociations.add("SubstitutionVariables");
      lAssociations.add("SourceCode");
    }
    return map;
  }

  /**
   * Returns the Map used to checkout/in persistent properties of non-zero based associations.
   *
   * @return null
   * @see  IOMRPersistable#getOMRCheckOutTemplateMap()
   */
  public Map getOMRCheckOutTemplateMap()
  {
    return null;
  }

  /**
   * Returns the Map used to make a copy of persistent properties of non-zero based associations.
   *
   * @return null
   * @see  IOMRPersistable#getOMRCopyTemplateMap()
   */
  public Map getOMRCopyTemplateMap()
  {
    return null;
  }

  /**
   * Returns the Map used to export persistent properties of non-zero based associations.
   *
   * @return null
   * @see  IOMRPersistable#getOMRExportTemplateMap()
   */
  public Map getOMRExportTemplateMap()
  {
    return null;
  }

  /**
   * Prints the dump details to the print stream to dump out the current expression.
   * The format of the string is based off of the following properties separated by colons:
   * <p>
   * <code>getID():m_sText:m_sTokenizedText</code>
   * <br> then
   * <code>marker:object</code>
   *
   * @param strm   the print stream to receive the dumpped out information
   */
  public void dump(final PrintStream strm)
  {
    final StringBuffer sb = new StringBuffer();
    sb.append(getID()).append(":").append(this.m_sText).append(":").append(this.m_sTokenizedText);

    final Map tokenObjects = getTokenObjects();
    final Iterator iterKeys = tokenObjects.keySet().iterator();
    while (iterKeys.hasNext())
    {
      final String marker = (String)iterKeys.next();
      sb.append(marker);
      sb.append(":");
      sb.append(tokenObjects.get(marker));
    }
    strm.println(sb.toString());
  }

  /*
   * Tokenizes the text by setting a tokenized value for the original text, and
   * populates the tokenized object map for tracking.
   */
  public void tokenizeText()
  {
    this.m_hmTokenizedVarObjects.clear();
    this.m_hmTokenToRememberedObjects.clear();
    final List lTokenText = new ArrayList();
    final List lTokenObjects = new ArrayList();

    // Without objects the text is stored untokenized and the marker map stays empty.
    if (this.m_lObjects == null)
    {
      this.m_sTokenizedText = this.m_sText;
      return;
    }

    // reorder objects
    final IObject[] objs = getHierarchyObjectList();
    final List objectNames = new ArrayList();
    for (int i = 0; i < objs.length; i++)
    {
      final Object object = objs[i];
      objectNames.addAll(Arrays.asList(getObjectNames(object)));
    }

    final cObjectName[] names = sortObjectNames((cObjectName[])objectNames.toArray(new cObjectName[objectNames.size()]));
    for (int j = 0; j < names.length; j++)
    {
      lTokenText.add(names[j].getName());
      lTokenObjects.add(names[j].getObject());
    }

    tokenize(names);

    // Set the text...
    this.m_sText = detokenizeText(null, false, false);
  }

  /*
   * Returns an array of the objects with the table objects placed at the end of the list.
   *
   * @return an array of objects with any tables after the other objects
   */
  private IObject[] getHierarchyObjectList()
  {
    final List lstTables = new ArrayList();
    final List lstOthers = new ArrayList();

    for(int i = 0; i < this.m_lObjects.length; i++)
    {
      final Object object = this.m_lObjects[i];
      if (object instanceof ITable)
      {
        lstTables.add(object);
      }
      else
      {
        lstOthers.add(object);
      }
    }

    final List lstAll = new ArrayList();
    lstAll.addAll(lstOthers);
    lstAll.addAll(lstTables);
    return (IObject[])lstAll.toArray(new IObject[lstAll.size()]);
  }

  /*
   * Sorts the names so that the longest names are searched for first during the tokenizing process.
   *
   * @param names  the array list of objects names.
   * @return an array of cObjectNames sorted so that the long names are searched for first.
   */
  private cObjectName[] sortObjectNames(final cObjectName[] names)
  {
    final List shortNames = new ArrayList();
    final List longNames = new ArrayList();

    for(int i = 0; i < names.length; i++)
    {
      if (names[i].isLongName()){
        longNames.add(names[i]);
      }else{
        shortNames.add(names[i]);
      }
    }

    // The sort is stable: long names keep their object order, followed by short names in their
    // object order.
    longNames.addAll(shortNames);
    return (cObjectName[])longNames.toArray(new cObjectName[names.length]);

  }

  /*
   * Returns an array of cObjectNames for the specified object.  This array contains
   * permutations of names associated with the object for searching.
   *
   * @param object  the object to get the various names from.
   */
  protected cObjectName[] getObjectNames(final Object object)
  {
    final List names = new ArrayList();

    if (object instanceof ITable)
    {
      final ITable table = (ITable)object;

      if (table instanceof IPhysicalTable)
      {
        try
        {
          names.add(new cObjectName(object, table.getFullNameQuotedAsNeeded(null, false, false), true));
        }
        catch (final BadLibraryDefinitionException e)
        {
          ModelLogger.getDefaultLogger().error("BadLibraryDefinitionException", e);
        }
      }

      // Table variants: full library-qualified name (physical tables only, long), quoted name,
      // unquoted name and 'name'n.
      final String unquoteName = table.getTableName(false, false);
      names.add(new cObjectName(object, table.getTableName(true, false), false));

      names.add(new cObjectName(object, unquoteName, false));
      names.add(new cObjectName(object, new StringBuffer().append("'").append(unquoteName).append("'n").toString(), false));
    }
    else if (object instanceof IColumn)
    {
      final IColumn column = (IColumn)object;
      final ITable table = column.getTable();

      final String quotedColName = column.getColumnName(true, false);
      final String unquotedColName = column.getColumnName(false, false);

      if (table != null)
      {
        final String quotedTabName = table.getTableName(true, false);
        final String unquotedTabName = table.getTableName(false, false);

        // Column variants, when the column has a table, are T.C, 'T'n.'C'n and quotedT.quotedC.
        // These are all long names, so they win over the bare column name.
        names.add(new cObjectName(object, new StringBuffer().append(unquotedTabName).append(".").append(unquotedColName).toString(), true));
        names.add(new cObjectName(object, new StringBuffer().append("'").append(unquotedTabName).append("'n.'").append(unquotedColName).append("'n").toString(), true));
        names.add(new cObjectName(object, new StringBuffer().append(quotedTabName).append(".").append(quotedColName).toString(), true));
      }
      names.add(new cObjectName(object, quotedColName, false));
      names.add(new cObjectName(object, new StringBuffer().append("'").append(unquotedColName).append("'n").toString(), false));
      names.add(new cObjectName(object, unquotedColName, false));
    }

    return (cObjectName[])names.toArray(new cObjectName[names.size()]);
  }

  /*
   * cObjectName is a convenience class that represents an object name and object index used
   * during the loop to tokenize the text.  This class is needed in order to map tokens to
   * underlying objects in indexed order, instead of keeping two lists that must be
   * synchronized.
   */
  private class cObjectName
  {
    private String m_name;        //The object name
    private boolean m_bIsLongName; // checks for long names - ones for fully qualified/lib assigned objects and long cooked or db
    private Object m_object;        //The actual object reference

    public cObjectName(final Object object, final String name, final boolean isLongName)
    {
      this.m_name = name;
      this.m_bIsLongName = isLongName;
      this.m_object = object;
    }

    /** Returns the object name. */
    public String getName(){ return this.m_name; };

    /** Returns true if long name. */
    public boolean isLongName(){ return this.m_bIsLongName; };

    /** Returns the name for the toString() call. */
    public String toString(){ return this.m_name; };

    /** Returns the actual object. */
    public Object getObject(){ return this.m_object; };

    /** Returns the object index associated to the underlying objects list. */
    public int getObjectIndex()
    {
      // Returns -1 when the object is not in m_lObjects.
      int index = -1;
      if (BaseTextExpression.this.m_lObjects != null && this.m_object != null)
      {
        final List objs = Arrays.asList(BaseTextExpression.this.m_lObjects);
        index = objs.indexOf(this.m_object);
      }

      return index;
    }
  }

  private class Token
  {
    private boolean m_bCanSubstitute;
    private String m_sTokenText;

    // Create a token
    protected Token(final boolean substitute, final String text)
    {
      this.m_bCanSubstitute = substitute;
      this.m_sTokenText = text;
    }

    // Token is being substituted for a variable
    // so should not be considered again
    public void foundMatch(final String newtext)
    {
      // Only the first call in a pass takes effect. Later calls leave the text unchanged until
      // resetTokens re-enables it.
      if (this.m_bCanSubstitute)
      {
        this.m_bCanSubstitute = false;
        this.m_sTokenText = newtext;
      }
    }

    // Flag whether token can be modified or not
    public void setCanSubstitute(final boolean canSub)
    {
      this.m_bCanSubstitute = canSub;
    }

    // Combine moreText into the token string
    public void addString(final String moreText)
    {
      if (moreText != null)
      {
        this.m_sTokenText = new StringBuffer().append(this.m_sTokenText).append(moreText).toString();
      }
    }

    public boolean canSubstitute()
    {
      return this.m_bCanSubstitute;
    }

    public String getText()
    {
      return this.m_sTokenText;
    }
  }

  /**
   * Splits m_sText into runs of plain text and quoted literals. Plain runs and 'name'n / "name"n
   * literals are substitutable; ordinary quoted literals are not. For example, "a || 'b' || 'c'n"
   * yields "a || ", "'b'" (fixed), " || ", "'c'n".
   */
  private List buildTokenList()
  {
    final int NONE = 0;
    final int TEXT = 1;
    final int QUOTE1 = 2;
    final int QUOTE2 = 3;

    final List tokens = new ArrayList();
    int start = 0;
    int end = 0;
    // Initially not processing any text or any quotes.
    int state = NONE;

    // Loop through the original text, looking for quotes and no quotes
    while (end < this.m_sText.length())
    {
      char currchar = this.m_sText.charAt(end);
      end++;
      switch (state)
      {
        case TEXT:  // Are within non-quoted text
          if (currchar == '\'')
          {
            // If we found a quote, delimit the non-quoted text, then switch to processing quotes
            // Could be text without spaces, inbetween quotes!  Add the one ending section before the quote.
            tokens.add(new Token(true, this.m_sText.substring(start, end-1)));
            start = end - 1;
            state = QUOTE1;
          }else if (currchar == '"'){
              // If we found a double quote, delimit the non-quoted text, then switch to processing quotes
              // Could be text without spaces, inbetween quotes!  Add the one ending section before the quote.
              tokens.add(new Token(true, this.m_sText.substring(start, end-1)));
              start = end - 1;
              state = QUOTE2;
          }
          break;
        case QUOTE1: // Are with single quoted text
         if (currchar == '\'')
         {
            // If we found a matching quote, delimit the quoted text, and switch back to regular text processing
            if((this.m_sText.length() > (end)) && this.m_sText.charAt(end) == 'n')
            {
              // For names that have the "names"n syntax, save the token chars...
              end += 1;
              tokens.add(new Token(true, this.m_sText.substring(start, end)));
            }
            else
            {
              tokens.add(new Token(false, this.m_sText.substring(start, end)));
            }

            start = end;
            state = NONE;
          }
         break;
       case QUOTE2: // Double quoted text
         if (currchar == '\"')
         {
            // If we found a matching quote, delimit the quoted text, and switch back to regular text processing
            if((this.m_sText.length() > (end)) && this.m_sText.charAt(end) == 'n')
            {
              // For names that have the "names"n syntax, save the token chars...
              end += 1;
              tokens.add(new Token(true, this.m_sText.substring(start, end)));
            }
            else
            {
              tokens.add(new Token(false, this.m_sText.substring(start, end)));
            }

            start = end;
            state = NONE;
          }
          break;
      default: // NONE
        // Start is already at this character, because it was set to end when the previous token
        // closed, so the character opening the run is kept in the token.
        if (currchar == '\'')
        {
          // If we found a single quote, start processing quoted text.
          state = QUOTE1;
        }else if (currchar == '"'){
          // If we found a double quote, start processing quoted text.
          state = QUOTE2;
        }
        else
        {
          // If we found something non-quote, start processing non-quoted text.
          state = TEXT;
        }
        break;
      }
    }

    // Trailing text, including an unterminated quote, is kept as a substitutable token so that no
    // characters are lost.
    if (state != NONE)
    {
      // If we're still processing when we exit the above loop, add on the last section.
      tokens.add(new Token(true, this.m_sText.substring(start, end)));
    }
    return tokens;
  }

  /*
   * Tokenizes the text by setting a tokenized value for the original text, and
   * populates the tokenized object map for tracking.
   */
  private void tokenize(final cObjectName[] names)
  {
    final List tokens = new ArrayList();

    // Build the initial array list of tokens (strings).
    tokens.addAll(buildTokenList());

    // Now that the string is broken up into tokens, combine all of the neighboring
    // substitutable string tokens into one string token.  Remove
    // the neighbor to clean up the list.
    for(int i = 0; i < tokens.size() - 1; i++)
    {
      final Token tok1 = (Token)tokens.get(i);
      final Token tok2 = (Token)tokens.get(i+1);
      if (tok1.canSubstitute() && tok2.canSubstitute())
      {
        tok1.addString(tok2.getText());
        tokens.remove(i+1);
        // Stepping back keeps i on the merged token so it can absorb several neighbours in a row.
        i--;  // Keep going through the neighbors until this token has no more neighbors
      }
    }

    // Run through the list, looking for matches of each of our objects in each of the tokens, using
    // a case-sensitive rule.
    replaceTokens(tokens, names, true);

    // Reset the tokens for a second, caseinsensitive pass through search rules.
    resetTokens(tokens);

    // For completion sake, do a case
    // insensitive search through the list for any other objects in case any missed matches.
    replaceTokens(tokens, names, false);

    // Loop through the list of tokens, gluing all the string parts back together
    this.m_sTokenizedText = "";
    for(int i = 0; i < tokens.size(); i++)
    {
      this.m_sTokenizedText = new StringBuffer().append(this.m_sTokenizedText).append(((Token)tokens.get(i)).getText()).toString();
    }
  }

  /*
   * Resets the token object to its default/initial state.
   *
   * @param tokens  the array list of token objects
   */
  private void resetTokens(final List tokens)
  {
    for(int i = 0; i < tokens.size(); i++)
    {
      ((Token)tokens.get(i)).setCanSubstitute(true);
    }
  }

  /*
   * Replaces tokens at this stage to replace object texts with the appropriate token
   * per each object. The the tokens allow for later resolution at different token substitution
   * times like passthru, libnames or various server related contexts.
   *
   * @param tokens  the array list of token objects
   * @param names  the array of cObjectNames that can be found in the list of tokens
   * @param useCaseSensitivity  true to match the names case sensitively
   */
  protected void replaceTokens(final List tokens, final cObjectName[] names, final boolean useCaseSensitivity)
  {

    // Loop through all of the tokens.
    for(int i = 0; i < tokens.size(); i++)
    {
      final Token tok = (Token)tokens.get(i);

      if (tok.canSubstitute())
      { // Don't look at already substituted tokens

        // Initialize loop variables
        String lowName = "";  // the name associated to lowName
        String tokText = tok.getText(); // the text to be checked for tokens
        String tokTextCompare = tokText;  // the text used to get the index value
        // Each pass of the while loop puts one marker into tokText and then searches the new text
        // from the start again, so every occurrence of every name is replaced in turn. For
        // example, with m_lObjects {ORDERS.QUANTITY column}, "ORDERS.QUANTITY * 2" becomes "[0] *
        // 2".
        boolean matchFound = true;
        int count = names.length;

        // While there is any substitutions.
        while (matchFound)
        {
          matchFound = false;
          int lowIndex = tokText.length(); // start with the highest index possible
          int lowObject = 0; // the objects index of the object with the lowIndex

          // Based off of matching approach or search to matching case sensistive through other logic,
          // eg mixed case column names....
          if (useCaseSensitivity == false){
            tokTextCompare = tokText.toLowerCase();
          }else{
            tokTextCompare = tokText; // case sensitive approach
          }

          // Loop through all of the available object names looking at each token
          // for the object with the lowest index
          for(int k = 0; k < count; k++)
          {
            String name = names[k].getName();
            if (useCaseSensitivity == false) name = name.toLowerCase();
            int index = tokTextCompare.indexOf(name);

            // Found an object in the token string
            if (index >= 0 && name.length() > 0)
            {

              // Check for matches as inside of quotes.  If it is within quotes,
              // skip it since the "quoted" values are used for special matching.
              Pattern p = Pattern.compile(new StringBuffer().append("(['\"]).*?").append(Pattern.quote(name)).append(".*?\\1").toString());
              Matcher m = p.matcher(tokTextCompare);

              // If this is a series inside a token substition, leave as is.
              if (m.find() == false)
              {
                // Found in the text, but may not be a full word defined by the expression syntax
                int found = index;
                while (found >= 0)
                {
                index = found;
                int prevChar = index - 1;
                // Match should not be preceded by an identifier character, & or " or '
                if (index > 0 && (Character.isJavaIdentifierPart(tokText.charAt(prevChar)) || tokText.charAt(prevChar) == '&' || tokText.charAt(prevChar) == '"' || tokText.charAt(prevChar) == '\'' ))
                {
                  // Pushing index past lowIndex guarantees the comparison below rejects this
                  // occurrence.
                  index = lowIndex+1; // Set to a high number so that we skip this match
                }

                int nextChar = index + name.length();
                // Match should not be followed by an identifier character, or by a ( or . after blanks
                if (nextChar < tokText.length() && (Character.isJavaIdentifierPart(tokText.charAt(nextChar)) || getNextNonBlankChar(tokText, nextChar) == '(' || getNextNonBlankChar(tokText, nextChar) == '.'))
                {
                  index = lowIndex+1; // Set to a high number so that we skip this match
                }
                // A skipped occurrence moves the search on to the next occurrence of the name
                found = (index > lowIndex) ? tokTextCompare.indexOf(name, found + 1) : -1;
                }

                // If either found an earlier match in the token string,
                // or this is still a longer match,
                // save the token so that we can do the substitution.
                if ((index < lowIndex) || (index == lowIndex && name.length() > lowName.length()))
                {
                  lowIndex = index;
                  lowName = name;
                  lowObject = k;
                  matchFound = true;
                  break;
                }
              }
            }
          }

          if (matchFound)
          {
            // Replace the string with the new token
            final cObjectName objName = names[lowObject];
            final StringBuffer varKey = new StringBuffer();
            // The marker number is the object's position in m_lObjects, the array given to
            // setText, not its position in the reordered name list. Brackets keep markers
            // distinct: "[1]" never occurs inside "[10]".
            varKey.append("[").append(objName.getObjectIndex()).append("]");

            // Now that we have found a match in the token text, create the token entry in the
            // objects and token map
            final IObject object = (IObject)objName.getObject();
            this.m_hmTokenizedVarObjects.put(varKey.toString(), object);

            // Listen for any changes to the objects
            object.addNotifyListener(this);

            tokText = new StringBuffer().append(tokText.substring(0, lowIndex)).append(varKey.toString()).append(tokText.substring(lowIndex+lowName.length())).toString();
          }
        } // While

        // When all done finding available matches, replace the old value in the token with the
        // new value that contain substitutions...
        tok.foundMatch(tokText);
      }
    }
  }

  /*
   * Returns the next non-blank character, or a space if non exist for a
   * particular position after the searchword is found in the token text.
   *
   * @param text  the text to search for the non-blank character
   * @param start  the starting position to begin the search
   * @return the nextFound character.
   */
  private char getNextNonBlankChar(String text, int start)
  {
    char nextChar = ' ';
    // The scan runs to the end of the text. If only blanks are seen, a space is returned.
    for (int i = start ; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c != ' '){
        return c;
      }
    }
    return nextChar;
  }

  /*
   * Detokenizes the tokenized text that is provided and substitutes this list with
   * the current cooked columnnames and fullnames.
   *
   * Called with usePassthru as false for the common use case
   *
   * @param currentServer  the current server used to obtain context for library names
   * @param useQuotes  true if the table uses names with the addQuotes set.
   *
   * @return the detokenized text expression
   */
  public String detokenizeText(final IServer currentServer, final boolean useQuotes)
  {
    return detokenizeText(currentServer, useQuotes, false);
  }

  /*
   * Detokenizes the tokenized text that is provided and substitutes this list with
   * the current cooked columnnames and fullnames.
   *
   * @param currentServer  the current server used to obtain context for library names
   * @param useQuotes  true if the table uses names with the addQuotes set.
   * @param usePassthru if using passthru
   *
   * @return the detokenized text expression
   */
  public String detokenizeText(final IServer currentServer, final boolean useQuotes,
                               final boolean usePassthru)
  {
    // Null or empty tokenized text always detokenizes to "".
    if(this.m_sTokenizedText == null || this.m_sTokenizedText.length() == 0) return "";

    String expression = this.m_sTokenizedText;

    // getTokenObjects first drops markers no longer in the tokenized text, so detokenizing also
    // prunes the map.
    final Map tokenObjects = getTokenObjects();
    final Iterator iterKeys = tokenObjects.keySet().iterator();
    while(iterKeys.hasNext())
    {
      final String marker = (String)iterKeys.next();

      // A marker whose object is null renders as MISSING_COLUMN_MSG. isComplete and
      // getReasonsIncomplete detect a lost column by searching for that text.
      String subText = "";
      final Object object = tokenObjects.get(marker);
      if (object != null)
      {
        subText = getSubstitutionText(currentServer, object, useQuotes, usePassthru);
      }
      else
      {
        // Missing column, tracking to add to reasons
        // to be incomplete
        subText = MISSING_COLUMN_MSG;
      }

      // check for the marker in the text.
      int begloc = expression.indexOf(marker);

      // Every occurrence of the marker is replaced, searching from the start of the string each
      // time.
      while (begloc > -1)
      {
        String endString = "";
        String begString = "";

        final int endloc = begloc + marker.length();

        if (begloc == 0)
        {
          // Substitute at beginning
          endString = expression.substring(endloc);
          expression = new StringBuffer().append(subText).append(endString).toString();
        }
        else
        {
          // Substitute anywhere else
          begString = expression.substring(0, begloc);
          endString = expression.substring(endloc);
          expression = new StringBuffer().append(begString).append(subText).append(endString).toString();
        }

        begloc = expression.indexOf(marker);
      }
    }

    return expression;
  }

  /**
   * Returns the Map object containing the tokenized text value found within
   * the expression and their respective object values.
   *
   * @return a copy of the map of token markers to objects
   */
  public Map getTokenObjects()
  {
    // Remove the unused texttokens that are no longer found in the text expression.
    removeUnusedTokenObjects();
    // Callers get a copy, so changing it does not change the expression's map.
    return new HashMap(this.m_hmTokenizedVarObjects);
  }

  /*
   * Removes token markers from the hashmap that no longer exist
   * within the tokenized text expression.
   */
  protected void removeUnusedTokenObjects()
  {
    final String expression = getTokenizedText();
    final List unusedTokens = new ArrayList();

    final Iterator iterKeys = this.m_hmTokenizedVarObjects.keySet().iterator();
    while (iterKeys.hasNext())
    {
      final String marker = (String)iterKeys.next();
      // Marker not found in tokenized textexpression, add to list to be removed
      if (expression.indexOf(marker) == -1)
      {
        unusedTokens.add(marker);
      }
    }

    // Remove any left-over tokens from the lists that are no longer found in
    // the expression.
    final int size = unusedTokens.size();
    for(int i = 0; i < size; i++)
    {
      final Object marker = unusedTokens.get(i);
      final Object object = this.m_hmTokenizedVarObjects.get(marker);

      // Every pruned marker is written to standard output.
      System.out.println(new StringBuffer().append("BaseExpression:Detokenization:Marker:NotFoundInText: ").append(marker).append(" Object: ").append(object).toString());

      this.m_hmTokenizedVarObjects.remove(marker);
    }
  }

  /*
   * Get the substitution text for the underlying object of a token.  Subclasses can
   * override this to provide the substitution text in other contexts.
   *
   * @param currentServer  the current server used to obtain context for library names
   * @param object  the underlying object that needs to have substitution text obtained
   * @param useQuotes  true if the table uses names with the addQuotes set.
   * @param usePassthru  true if the expression uses passthru.
   * @return the substitution text for the object
   */
  protected String getSubstitutionText(final IServer currentServer, final Object object, final boolean useQuotes, final boolean usePassthru)
  {
    String text = "";

    if (object != null)
    {
      // COLUMN
      if (object instanceof IColumn)
      {
        final IColumn col = (IColumn)object;
        // With SQL syntax, a column renders in its full, qualified form; otherwise it renders as
        // the column name only.
        if (isUseSQLSyntax()){
          text = col.getFullColumnName(useQuotes, usePassthru);
        }else{
          text = col.getColumnName(useQuotes, usePassthru);
        }
      }
      // TABLE
      else if (object instanceof ITable)
      {
        final ITable table = (ITable)object;

        if (table instanceof IPhysicalTable)
        {
          if (isUseSQLSyntax())
          {
            // full table name (for SQL)
            try
            {
              // On a library error this logs and leaves the text empty.
              text = table.getFullNameQuotedAsNeeded(currentServer, useQuotes, usePassthru);
            }
            catch (final BadLibraryDefinitionException e)
            {
              ModelLogger.getDefaultLogger().error("BadLibraryDefinitionException", e);
            }
          }
          else
          {
            // table name only
            text = ((IPhysicalTable)table).getTableName(useQuotes, usePassthru);
          }
        }
        // External table
        else if (table instanceof IExternalTable)
        {
          // An external table renders as its name, in "name"n form when quoting.
          final String extName = table.getName();
          // external table name, in "name"n form when quoting
          if (useQuotes == false)
          {
            text = extName;
          }
          else
          {
            text = new StringBuffer().append("\"").append(extName).append("\"n").toString();
          }
        }
      }
    }

    // Objects other than columns and tables render as an empty string.
    return text;
  }

// ==========================================================================
// INNER CLASSES
//===========================================================================

  private class SetTextUndoable extends AbstractUndoableEdit
  {
    private String m_sOldText;
    private IObject[] m_lOldObjects;
    private String m_sNewText;
    private IObject[] m_lNewObjects;

    public SetTextUndoable(String sOldText, IObject[] oldObjects, String sNewText, IObject[] newObjects)
    {
      this.m_sOldText = sOldText;
      this.m_lOldObjects = oldObjects;
      this.m_sNewText = sNewText;
      this.m_lNewObjects = newObjects;
    }

    public void undo()
    {
      super.undo();
      // Undo and redo go through setText, which re-tokenizes and resets listeners.
      setText(this.m_sOldText, this.m_lOldObjects);
    }

    public void redo()
    {
      super.redo();
      setText(this.m_sNewText, this.m_lNewObjects);
    }

    /**
     * Releasing the object arrays lets a dead edit drop its references.
     */
    public void die()
    {
      super.die();
      this.m_lOldObjects = null;
      this.m_lNewObjects = null;
    }
  }

  private class ReplaceColumnUndoable extends AbstractUndoableEdit
  {
    private IColumn m_oldColumn;
    private IColumn m_newColumn;
    private String m_token;

    public ReplaceColumnUndoable(IColumn oldColumn, IColumn newColumn, String token)
    {
      this.m_oldColumn = oldColumn;
      this.m_newColumn = newColumn;
      this.m_token = token;
    }

    public void undo()
    {
      super.undo();
      // Restores the old mapping for a single marker and swaps the listeners to match.
      m_hmTokenizedVarObjects.put(this.m_token, this.m_oldColumn);
      if (this.m_newColumn != null)
      {
        this.m_newColumn.removeNotifyListener(BaseTextExpression.this);
      }
      if (this.m_oldColumn != null)
      {
        this.m_oldColumn.addNotifyListener(BaseTextExpression.this);
      }
      m_sText = detokenizeText(null, false, false);
      BaseTextExpression.this.fireModelChangedEvent("TextExpression:TextChanged", BaseTextExpression.this);
    }

    public void redo()
    {
      super.redo();
      m_hmTokenizedVarObjects.put(this.m_token, this.m_newColumn);
      if (this.m_oldColumn != null)
      {
        this.m_oldColumn.removeNotifyListener(BaseTextExpression.this);
      }
      if (this.m_newColumn != null)
      {
        this.m_newColumn.addNotifyListener(BaseTextExpression.this);
      }
      m_sText = detokenizeText(null, false, false);
      BaseTextExpression.this.fireModelChangedEvent("TextExpression:TextChanged", BaseTextExpression.this);
    }

    public void die()
    {
      super.die();
      this.m_oldColumn = null;
      this.m_newColumn = null;
    }
  }
}
