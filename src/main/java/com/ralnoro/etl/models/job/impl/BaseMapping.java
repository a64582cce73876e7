/*
 * Models one column mapping of an ETL job: ordered source and target column lists, a type string
 * (ONETOONE, DERIVED or any other value, which counts as special) and an optional expression.
 * Every add or remove registers or unregisters the mapping as a notify listener on the column,
 * fires a model-changed event, records a Swing undoable edit when undo is supported, passes the
 * change to the expression, and recomputes the type when auto-type is on. notify reacts to column
 * deletion, renames and type or length changes, and relays expression events. Completeness,
 * reasons and warnings come from the type, the column counts, column types and lengths, and the
 * expression. Persistence goes through an OMR FeatureMap: saving writes the type, then sources,
 * targets and expression; loading reads the type first, then the columns, then the expression
 * unless the type is ONETOONE, and then resets the changed flag.
 */
package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Text;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

// Base implementation of IMapping
public class BaseMapping extends AbstractPersistableObject implements IMapping
{
  /**
   * Ordered IColumn sources. Order matters: undo edits reinsert at a recorded index and
   * saveSourcesToOMR writes in this order.
   */
  private List  m_lSources = new ArrayList();
  /**
   * Ordered IColumn targets. The first target is the one whose rename renames the mapping and the
   * one used by the one-to-one checks.
   */
  private List  m_lTargets = new ArrayList();
  /**
   * Starts as ONETOONE. After construction it is changed only through setTypeImpl, which fires
   * Mapping:TypeChanged.
   */
  private String                    m_sType = "ONETOONE";
  /**
   * While set, the mapping is registered as a notify listener on it, and its changes count in
   * isChanged.
   */
  private IExpression               m_expression;
  /**
   * When false, setExpression rejects a non-null expression, setType rejects DERIVED and
   * updateType falls back to ONETOONE.
   */
  private boolean                   m_bExpressionAllowed = true;
  /**
   * When true, column and expression changes call updateType and setType throws.
   */
  private boolean                   m_bAutoType = false;
  /**
   * True only inside replaceTargetColumn or replaceSourceColumn, or between SetReplacingUndoable
   * edits during undo or redo. While it is true, updateType does nothing.
   */
  private boolean                   m_bReplacing;

  /**
   * loadFromOMR clears this before reading and hands it to setChanged at the end, so a plain load
   * leaves the mapping unchanged unless a subclass raises it.
   */
  protected boolean m_bChangedDuringLoad = false;

  /** Create a new mapping.
   *  @param sID the id of the mapping
   *  @param model the model to which the mapping belongs
   */
  public BaseMapping(String sID, IModel model)
  {
    super(sID, model);
  }

  /** Return the array of source columns. */
  public IColumn[] getSources()
  {
    // Builds a new array on each call, so callers can remove columns while iterating it;
    // clearSources relies on this.
    return (IColumn[])m_lSources.toArray(new IColumn[m_lSources.size()]);
  }

  /** Count the source columns. */
  public int getSourceCount()
  {
    return m_lSources.size();
  }

  /** Clear the sources */
  public void clearSources()
  {
    // Snapshot taken first because removeSource shrinks m_lSources during the loop.
    IColumn[] sources = getSources();
    // All removals become one compound undo step, so a single undo restores every source.
    this.startCompoundUndoable();
    try
    {
      for (int i=0; i<sources.length; i++)
      {
        removeSource(sources[i]);
      }
    }
    finally
    {
      this.endCompoundUndoable();
    }
  }

  /** Add the specified source column. */
  public void addSource(IColumn column)
  {
    // Appends, so the recorded undo index equals the old size.
    addSource(m_lSources.size(), column);
  }

  /** Add the source column into the specified position. */
  public void addSource(int iSource, IColumn column)
  {
    // The list insert, the expression update and any type change are grouped, so one undo reverses
    // all of them.
    startCompoundUndoable();
    try
    {
      // List.add throws IndexOutOfBoundsException if iSource is below 0 or above the size. A
      // column already present is added again.
      m_lSources.add(iSource, column);
      // Without this listener, deletion, rename and type or length events from the column would
      // not reach notify.
      column.addNotifyListener(this);
      fireModelChangedEvent("Mapping:SourceColumnAdded", column);

      if (isUndoSupported())
      {
        // Records the insert index so redo puts the column back at the same position.
        undoableEditHappened(new AddSourceUndoable(iSource, column));
      }
      if (getExpression() != null)
      {
        // Passes the new column with a null old column. removeSource makes the opposite call,
        // passing the column with a null new column.
        getExpression().replaceColumn(null, column);
      }
      if (isAutoType())
      {
        updateType();
      }
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  /** Remove a source column. */
  public void removeSource(IColumn column)
  {
    // A column that is not present is ignored: no event, no undo edit, no listener change.
    if (!m_lSources.contains(column))
    {
      return;
    }

    // The index is taken before removal so that undo can reinsert at the same spot. Removing B
    // from [A,B,C] records 1, and undo puts B back between A and C.
    int iSource = m_lSources.indexOf(column);
    m_lSources.remove(iSource);
    column.removeNotifyListener(this);
    fireModelChangedEvent("Mapping:SourceColumnRemoved", column);

    if (isUndoSupported())
    {
      undoableEditHappened(new RemoveSourceUndoable(iSource, column));
    }
    if (getExpression() != null)
    {
      // Tells the expression the column is gone by passing null as the replacement.
      getExpression().replaceColumn(column, null);
    }

    if (isAutoType())
    {
      updateType();
    }
  }

  /** Does this mapping contain the column in its source columns? */
  public boolean containsInSources(IColumn column)
  {
    return m_lSources.contains(column);
  }

  /** Return the index of the specified source column. */
  public int indexInSources(IColumn column)
  {
    return m_lSources.indexOf(column);
  }

  /** Return the array of target columns. */
  public IColumn[] getTargets()
  {
    // New array on each call, as with getSources.
    return (IColumn[])m_lTargets.toArray(new IColumn[m_lTargets.size()]);
  }

  /** Clear the targets */
  public void clearTargets()
  {
    // Snapshot taken before removeTarget mutates m_lTargets.
    IColumn[] targets = getTargets();

    // One compound undo step for the whole clear.
    startCompoundUndoable();
    try
    {
      for (int i=0; i<targets.length; i++)
      {
        removeTarget(targets[i]);
      }
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  /** Count the target columns. */
  public int getTargetCount()
  {
    return m_lTargets.size();
  }

  /** Add the target specified target column. */
  public void addTarget(IColumn column)
  {
    addTarget(m_lTargets.size(), column);
  }

  /** Add the target column at the specified position. */
  public void addTarget(int iTarget, IColumn column)
  {
    // Unlike addSource, this adds no compound bracket and makes no expression call.
    // replaceTargetColumn updates the expression itself.
    m_lTargets.add(iTarget,column);
    column.addNotifyListener(this);
    fireModelChangedEvent("Mapping:TargetColumnAdded", column);

    if (isUndoSupported())
    {
      undoableEditHappened(new AddTargetUndoable(iTarget, column));
    }
    if (isAutoType())
    {
      updateType();
    }
  }
  
  /**
   * The new target is appended at the end rather than at the old index: replacing T1 in [T1,T2]
   * with T3 gives [T2,T3]. Four edits are recorded in order: SetReplacing(false), remove, add,
   * SetReplacing(true). Undo replays them in reverse, so m_bReplacing is true while the remove and
   * add are reversed and false again afterwards. Redo sets it true first and false last, so
   * updateType stays silent during either replay.
   */
  public void replaceTargetColumn(IColumn oldColumn, IColumn newColumn)
  {
    startCompoundUndoable();
    try
    {
      m_bReplacing = true;
      try
      {
        if (isUndoSupported())
        {
          // First edit in the group, so it is undone last, clearing the replacing flag once the
          // inner edits have been reversed.
          undoableEditHappened(new SetReplacingUndoable(false));
        }
        // Calls replaceColumn(oldColumn, null) on the expression before the explicit replaceColumn
        // below.
        removeTarget(oldColumn);
        addTarget(newColumn);

        if (getExpression() != null)
        {
          getExpression().replaceColumn(oldColumn, newColumn);
        }
        if (isUndoSupported())
        {
          // Last edit in the group, so it is undone first, raising the flag before the inner edits
          // are reversed.
          undoableEditHappened(new SetReplacingUndoable(true));
        }
      }
      finally
      {
        // Reset in finally so a failing remove or add cannot leave updateType suppressed.
        m_bReplacing = false;
      }
    }
    finally
    {
      endCompoundUndoable();
    }
  }
  
  /**
   * Same bracketing as replaceTargetColumn, but here the expression is told about the swap before
   * the lists change. The new source is appended at the end.
   */
  public void replaceSourceColumn(IColumn oldColumn, IColumn newColumn)
  {
    startCompoundUndoable();
    try
    {
      m_bReplacing = true;
      try
      {
        if (isUndoSupported())
        {
          undoableEditHappened(new SetReplacingUndoable(false));
        }
        if (getExpression() != null)
        {
          getExpression().replaceColumn(oldColumn, newColumn);
        }
        removeSource(oldColumn);
        addSource(newColumn);
        if (isUndoSupported())
        {
          undoableEditHappened(new SetReplacingUndoable(true));
        }
      }
      finally
      {
        m_bReplacing = false;
      }
    }
    finally
    {
      endCompoundUndoable();
    }
  }
  
  public boolean isReplacing()
  {
    return m_bReplacing;
  }

  /** Remove the target column. */
  public void removeTarget(IColumn column)
  {
    // Absent targets are ignored with no event and no undo edit.
    if (!m_lTargets.contains(column))
    {
      return;
    }

    // Index captured before removal for RemoveTargetUndoable, as in removeSource.
    int iTarget = m_lTargets.indexOf(column);
    m_lTargets.remove(iTarget);
    column.removeNotifyListener(this);
    fireModelChangedEvent("Mapping:TargetColumnRemoved", column);

    if (isUndoSupported())
    {
      undoableEditHappened(new RemoveTargetUndoable(iTarget, column));
    }
    if (getExpression() != null)
    {
      // Unlike addTarget, removal does inform the expression, using a null replacement.
      getExpression().replaceColumn(column, null);
    }
    
    if (isAutoType())
    {
      updateType();
    }
  }
  
  // Handles notifications from the columns and the expression
  public void notify(NotifyEvent ev)
  {
    Object    source = ev.getSource();
    
    // Column events are handled here; events from the current expression are relayed below; every
    // event also reaches super.notify.
    if (source instanceof IColumn)
    {
      IColumn column = (IColumn)ev.getSource();
      // type 0: the column was deleted
      if (ev.getType() == 0)
      {
        // Targets are checked first, so a column held in both lists is removed only from the
        // targets by one deletion event.
        if (containsInTargets(column))
        {
          removeTarget(column);
        }
        else if (containsInSources(column))
        {
          removeSource(column);
        }
      }
      else
      {
        // For events that are not deletions, the model event's type string selects the reaction.
        String sType =  ev.getModelEvent().getType();

        if (sType == "Object:NameChanged")
        {
          // If the 1st target column changes name, then so does the mapping
          if (m_lTargets.indexOf(column) == 0)
          {
            // Only the column at index 0 renames the mapping; renaming a later target does not.
            setName(column.getName());
          }
        }
        else if (sType == "Column:TypeChanged"
              || sType == "Column:LengthChanged")
        {
          // A type change can flip isExpressionNeeded, so the type is recomputed. The
          // MappingChanged event fires even without auto-type, because getWarning compares column
          // types and lengths.
          if (isAutoType())
          {
            updateType();
          }
          fireModelChangedEvent("Mapping:MappingChanged", column);
        }
      }
    }
    else if (ev.getSource() == getExpression())
    {
      // Re-fires the expression's model event as this mapping's own notify event of type 1.
      fireNotifyEvent(new NotifyEvent(this, 1, ev.getModelEvent()));
    }
    super.notify(ev);   // relay the event to the superclass
  }
  
  /** In auto-type mode, determine the type */
  protected void updateType()
  {
    // m_bReplacing is raised by replace*Column and by SetReplacingUndoable, so the temporary
    // remove-then-add states never change the type.
    if (isReplacing())
    {
      return;   // Ignore column changes that have been suspended
    }
    // Worked cases: with any expression the type is DERIVED. Without one, one source and one
    // target of equal type give ONETOONE, and unequal types give DERIVED if expressions are
    // allowed. Two sources give DERIVED, or ONETOONE when expressions are not allowed.
    if (m_expression != null)
    {
      setTypeImpl("DERIVED");
    }
    else
    {
      if (isExpressionNeeded() && isExpressionAllowed())
      {
        setTypeImpl("DERIVED");
      }
      else
      {
        setTypeImpl("ONETOONE");
      }
    }
  }

  /** Do we have a single source column and single target column? */
  protected boolean isSourceAndTargetComplete()
  {
    // Exactly one of each; empty lists and multiple columns both fail.
    return m_lSources.size() == 1 && m_lTargets.size() == 1;
  }

  /** Return true if this mapping is either incomplete or the types of the source and target
    * do not match.
    */
  protected boolean isExpressionNeeded()
  {
    if (!isSourceAndTargetComplete())
    {
      // A mapping that is not exactly one-to-one counts as needing an expression.
      return true;
    }
  
    IColumn source = (IColumn)m_lSources.get(0);
    IColumn target = (IColumn)m_lTargets.get(0);
    // Only the column types are compared here; lengths play no part in the auto-type decision.
    return (source.getType() != target.getType());
  }

  /** Does this mapping contain the specified column in its target columns? */
  public boolean containsInTargets(IColumn column)
  {
    return m_lTargets.contains(column);
  }
  
  /** Return the index of the specified target column in this mapping. */
  public int indexInTargets(IColumn column)
  {
    return m_lTargets.indexOf(column);
  }

  /** Set the auto-type for this mapping. If true, the mapping will autocalculate its type.
    * Defaults to false.
    */
  public void setAutoType(boolean bAutoType)
  {
    // The flag is set before updateType runs. Switching auto-type off keeps the current type.
    m_bAutoType = bAutoType;
    if (bAutoType)
    {
      // The changed state is saved and restored in finally, so turning auto-type on leaves
      // isChanged's own flag as it was, whatever updateType does.
      boolean bChanged = isChanged();
      try
      {
        updateType();
      }
      finally
      {
        setChanged(bChanged);
      }
    }
  }

  /** Is auto-type set for this mapping? */
  public boolean isAutoType()
  {
    return m_bAutoType;
  }

  /** Set the type of mapping. Cannot be called if the mapping is in auto-type mode. */
  public void setType(String sType)
  {
    // Checks run in order: null, then DERIVED when expressions are not allowed, then auto-type. A
    // null type throws NullPointerException even on an auto-type mapping.
    if (sType == null)
    {
      throw new NullPointerException("Mapping type must not be null");
    }
    else if ("DERIVED".equals(sType) && !m_bExpressionAllowed)
    {
      throw new IllegalArgumentException("Mapping type can not be DERIVED in mappings that don't allow expressions");
    }
    if (isAutoType())
    {
      throw new UnsupportedOperationException("Mapping type can not be set on an autotype mapping");
    }

    // Setting the current type returns before recording an undo edit, so no empty edits pile up.
    if (m_sType.equals(sType))
    {
      return;
    }
    if (isUndoSupported())
    {
      undoableEditHappened(new SetTypeUndoable(m_sType, sType));
    }

    setTypeImpl(sType);
  }

  /**
   * Skips validation and undo recording. updateType, loadTypeFromOMR and SetTypeUndoable all rely
   * on it to set the type directly.
   */
  protected void setTypeImpl(String sType)
  {
    if (m_sType.equals(sType))
    {
      return;
    }

    m_sType = sType;
    fireModelChangedEvent("Mapping:TypeChanged", null);
  }

  /** Return the type of the mapping. */
  public String getType()
  {
    return m_sType;
  }

  /** Return true if the mapping is the base type or derived. */
  public boolean isOrdinary()
  {
    // Compared with equals, so any other string, including one differing only in case, is special.
    return "ONETOONE".equals(m_sType)
        || "DERIVED".equals(m_sType);
  }

  /** Is this mapping a special type (i.e. not ONETOONE or DERIVED)? */
  public boolean isSpecial()
  {
    return !isOrdinary();
  }

  /** Set the expression that will refine the derived mapping. 
    * This methods fails if expressions are not allowed in the mapping.
    */
  public void setExpression(IExpression expression)
  {
    // Both null, or an equal expression, returns early with no event and no undo edit.
    if (m_expression == null)
    {
      if (expression == null)
      {
        return;
      }
    }
    else if (m_expression.equals(expression))
    {
      return;
    }

    // Only a non-null expression is blocked when expressions are disallowed; clearing is always
    // permitted.
    if (expression != null)
    {
      if (!m_bExpressionAllowed)
      {
        throw new IllegalArgumentException("Expression can not be set on a mapping that does not allow expressions");
      }
    }

    if (isUndoSupported())
    {
      undoableEditHappened(new SetExpressionUndoable(m_expression, expression));
    }

    // The outgoing expression is marked deleted and stops being listened to. The incoming one is
    // taken out of the deleted set, so an undo that restores a replaced expression revives it.
    if (m_expression != null)
    {
      addToDeletedObjects(m_expression);
      m_expression.removeNotifyListener(this);
    }
    if (expression != null)
    {
      removeFromDeletedObjects(expression);
      expression.addNotifyListener(this);
    }

    m_expression = expression;
    
    fireModelChangedEvent("Mapping:ExpressionChanged", expression);

    // Runs after m_expression is assigned, so updateType sees the new expression and picks DERIVED
    // for any non-null one.
    if (isAutoType())
    {
      updateType();
    }
  }

  /** Return the expression. */
  public IExpression getExpression()
  {
    return m_expression;
  }

  /** Create a new expression. */
  public IExpression createNewExpression()
  {
    // Creates a text expression keyed by this mapping's ID, but does not attach it; the caller
    // must pass it to setExpression.
    return getModel().getObjectFactory().createNewTextExpression(getID());
  }

  /** Set whether this mapping type can have an expression applied to it. */
  public void setExpressionAllowed(boolean bAllowed)
  {
    // Does not revisit the current type or expression.
    m_bExpressionAllowed = bAllowed;
  }

  /** Does this mapping type allow expressions? */
  public boolean isExpressionAllowed()
  {
    return m_bExpressionAllowed;
  }

  /** Is the mapping complete? */
  public boolean isComplete()
  {
    // DERIVED needs exactly one target. It also needs either no expression with one source and one
    // target, or a complete expression, in which case the source count is free: two sources, one
    // target and a complete expression count as complete. Special types check only the expression.
    if ("ONETOONE".equals(m_sType))
    {
      return isSourceAndTargetComplete();
    }
    else if ("DERIVED".equals(m_sType))
    {
      return m_lTargets.size() == 1
          && ((m_expression == null && isSourceAndTargetComplete())
          ||  (m_expression != null && m_expression.isComplete()));
    }
    else
    {
      return m_expression == null || m_expression.isComplete();
    }
  }

  /** For an incomplete mapping, return the reasons why it's incomplete. */
  public List getReasonsIncomplete()
  {
    // Starts from the superclass reasons and appends localized strings following the same per-type
    // rules as isComplete.
    List lReasons = super.getReasonsIncomplete();

    // Checked for both ordinary types before the per-type checks. A DERIVED mapping with no
    // targets and no expression gets both this reason and NoExpression.
    if (m_lTargets.size() == 0 && isOrdinary())
    {
      lReasons.add(RB.getStringResource("BaseMapping.ReasonIncomplete.MissingTarget.txt"));
    }

    if ("ONETOONE".equals(m_sType))
    {
      if (m_lTargets.size() > 1)
      {
        lReasons.add(RB.getStringResource("BaseMapping.ReasonIncomplete.TooManyTargets.txt"));
      }
      if (m_lSources.size() == 0)
      {
        lReasons.add(RB.getStringResource("BaseMapping.ReasonIncomplete.OneToOne.MissingSource.txt"));
      }
      if (m_lSources.size() > 1)
      {
        lReasons.add(RB.getStringResource("BaseMapping.ReasonIncomplete.OneToOne.TooManySources.txt"));
      }
    }
    else if ("DERIVED".equals(m_sType))
    {
      if (m_lTargets.size() > 1)
      {
        lReasons.add(RB.getStringResource("BaseMapping.ReasonIncomplete.TooManyTargets.txt"));
      }

      if (m_expression == null)
      {
        // With no expression, a one-to-one pair needs no reason.
        if (!isSourceAndTargetComplete())
        {
          lReasons.add(RB.getStringResource("BaseMapping.ReasonIncomplete.Derived.NoExpression.txt"));
        }
      }
      else
      {
        // With an expression, its own reasons stand for the mapping's.
        lReasons.addAll(m_expression.getReasonsIncomplete());
      }
    }
    return lReasons;
  }

  /** Return a warning string of the mapping. */
  public String getWarning()
  {
    // Returns only the first warning that applies, or null. Special types never warn here.
    if ("ONETOONE".equals(m_sType))
    {
      if (m_lSources.size() == 1 && m_lTargets.size() == 1)
      {
        IColumn colSource = (IColumn)m_lSources.get(0);
        IColumn colTarget = (IColumn)m_lTargets.get(0);
        // Types are checked before lengths. The message for a type mismatch depends on whether an
        // expression could be used to fix it.
        if (colSource.getType() != colTarget.getType())
        {
          if (isExpressionAllowed())
          {
            return MessageFormat.format(RB.getStringResource("BaseMapping.Warning.OneToOne.TypeMismatch.txt"), 
                new Object[] {colSource.getName(), 
                colTarget.getName()});
          }
          else
          {
            return MessageFormat.format(RB.getStringResource("BaseMapping.Warning.OneToOneNoExp.TypeMismatch.txt"), 
                new Object[] {colSource.getName(), 
                colTarget.getName()});
          }
        }
        else if (colSource.getLength() > colTarget.getLength())
        {
          // For equal types, a source longer than the target warns; a shorter source does not.
          return MessageFormat.format(RB.getStringResource("BaseMapping.Warning.OneToOne.TargetTooShort.txt"), 
              new Object[] {colSource.getName(), 
              colTarget.getName()});
        }
      }
    }
    else if ("DERIVED".equals(m_sType))
    {
      // Without an expression, a DERIVED mapping always warns. With same-typed columns, a source
      // of length 20 and a target of length 10 give TargetTooShort, while 10 and 20 fall through
      // to NoExpression.
      if (m_expression == null)
      {
        if (m_lSources.size() == 1 && m_lTargets.size() == 1)
        {
          IColumn colSource = (IColumn)m_lSources.get(0);
          IColumn colTarget = (IColumn)m_lTargets.get(0);
          if (colSource.getType() != colTarget.getType())
          {
            return MessageFormat.format(RB.getStringResource("BaseMapping.Warning.Derived.TypeMismatch.txt"), 
                new Object[] {colSource.getName(), 
                colTarget.getName()});
          }
          else if (colSource.getLength() > colTarget.getLength())
          {
            return MessageFormat.format(RB.getStringResource("BaseMapping.Warning.Derived.TargetTooShort.txt"), 
                new Object[] {colSource.getName(), 
                colTarget.getName()});
          }
        }
        return RB.getStringResource("BaseMapping.Warning.Derived.NoExpression.txt");
      }

      // An incomplete expression with no listed reasons falls through to the checks below.
      if (!m_expression.isComplete())
      {
        List lReasonsInc = m_expression.getReasonsIncomplete();
        if (!lReasonsInc.isEmpty())
        {
          return (String)lReasonsInc.get(0);
        }
      }

      List warnings = m_expression.getWarnings();
      if (!warnings.isEmpty())
      {
        return (String)warnings.get(0);
      }

      // Compares the expression's IColumn sources and the mapping sources as multisets. Each
      // mapping source must match one remaining expression column, and List.remove takes out only
      // the first match. Mapping [A,B] against expression [A,A,B] leaves [A] and warns; mapping
      // [A,A] against [A] fails on the second A.
      IObject[] aExpressionColumns = m_expression.getSources();
      List lExpressionColumns = new ArrayList(aExpressionColumns.length);
      for (int iExpressionColumn = 0; iExpressionColumn < aExpressionColumns.length; iExpressionColumn++)
      {
        if (aExpressionColumns[iExpressionColumn] instanceof IColumn)
        {
          lExpressionColumns.add(aExpressionColumns[iExpressionColumn]);
        }
      }

      IColumn[] aMappingColumns = getSources();
      for (int iMappingColumn = 0; iMappingColumn < aMappingColumns.length; iMappingColumn++)
      {
        if (!lExpressionColumns.contains(aMappingColumns[iMappingColumn]))
        {
          return RB.getStringResource("BaseMapping.Warning.Derived.ExpressionColumnsMismatch.txt");
        }
        lExpressionColumns.remove(aMappingColumns[iMappingColumn]);
      }
      if (!lExpressionColumns.isEmpty())
      {
        return RB.getStringResource("BaseMapping.Warning.Derived.ExpressionColumnsMismatch.txt");
      }
    }
    return null;
  }

  /** Does this mapping has warnings? */
  public boolean hasWarnings()
  {
    // Superclass warnings take precedence; otherwise only a non-empty getWarning counts.
    if (super.hasWarnings())
    {
      return true;
    }
    String warning = getWarning();
    return warning != null && warning.length() > 0;
  }

  /** Return warnings for this mapping. */
  public List getWarnings()
  {
    // Appends at most one warning from this class to the superclass list.
    List warnings = super.getWarnings();
    String warning = getWarning();
    if (warning != null && warning.length() > 0)
    {
      warnings.add(warning);
    }
    return warnings;
  }

  /**
   * Only ordinary mappings can be dead: one with no targets, or with neither sources nor an
   * expression. Special types always return false.
   */
  public boolean isDead()
  {
    if (this.isOrdinary())
    {
      if (this.getTargetCount() == 0)
      {
        return true;
      }
      else if (this.getSourceCount() == 0 && this.getExpression() == null)
      {
        return true;
      }
    }
    return false;
  }

  /** Is this mapping changed? */
  public boolean isChanged()
  {
    // An unchanged mapping still reports changed when its expression has changed.
    if (super.isChanged())
    {
      return true;
    }
    if (m_expression != null)
    {
      return m_expression.isChanged();
    }
    return false;
  }

  /** Does nothing. */
  public void saveXMLToStream(OutputStream strm)
                                throws IOException
  {
  }

  /** Does nothing. */
  public void loadXMLFromStream(InputStream strm)
                                throws IOException
  {
  }

  // Saves the mapping, its columns and its expression to OMR
   public void saveToOMR(OMRAdapter omr)
                         throws MdException, RemoteException
  {
    // Because isChanged includes the expression, an edited expression alone is enough to trigger
    // the save.
    if (!isChanged())
    {
      return;
    }
    super.saveToOMR(omr);

    // The FeatureMap paired with this mapping; the type is stored as its transform role and read
    // back by loadTypeFromOMR.
    FeatureMap  mdoFM = (FeatureMap)omr.acquireOMRObject(this);
    mdoFM.setTransformRole(getType());

    saveSourcesToOMR(omr, mdoFM);
    saveTargetsToOMR(omr, mdoFM);

    if (m_expression != null)
    {
      // An expression of type DERIVED is anchored on the FeatureMap and saved as a text
      // expression; the cast assumes such an expression implements ITextExpression.
      if ("DERIVED".equalsIgnoreCase(m_expression.getExpressionType()))
      {
        ((ITextExpression)m_expression).setExpressionAnchor(mdoFM);
        m_expression.saveToOMR(omr);
      }
      else
      {
        // Store the expression as the single transformation target
        List lTransTargets = mdoFM.getTransformationTargets(false);
        // Clearing first means the saved expression becomes the only transformation target,
        // replacing whatever was stored before.
        lTransTargets.clear();
        m_expression.saveToOMR(omr);
        lTransTargets.add(omr.acquireOMRObject(m_expression));
      }
    }
  }

  protected void saveSourcesToOMR(OMRAdapter omr, FeatureMap mdoFM)
                                  throws MdException, RemoteException
  {
    // Cleared and rebuilt so the stored sources match m_lSources exactly, in the same order.
    List lSources = mdoFM.getFeatureSources(false);
    lSources.clear();

    for (int iSource = 0; iSource < m_lSources.size(); iSource++)
    {
      lSources.add(omr.acquireOMRObject((IColumn)m_lSources.get(iSource)));
    }
  }

  protected void saveTargetsToOMR(OMRAdapter omr, FeatureMap mdoFM)
                                  throws MdException, RemoteException
  {
    // Same rebuild as for sources, in m_lTargets order.
    List lTargets = mdoFM.getFeatureTargets(false);
    lTargets.clear();

    for (int iTarget = 0; iTarget < m_lTargets.size(); iTarget++)
    {
      lTargets.add(omr.acquireOMRObject((IColumn)m_lTargets.get(iTarget)));
    }
  }

  // Loads the mapping, its columns and its expression from OMR
   public void loadFromOMR(OMRAdapter omr)
                          throws MdException, RemoteException
  {
    super.loadFromOMR(omr);

    // Reset before loading so that only a subclass raising it during this load marks the mapping
    // changed.
    m_bChangedDuringLoad = false;

    FeatureMap  mdoFM = (FeatureMap)omr.acquireOMRObject(this);

    // The type is read first so the ONETOONE check below uses the stored type.
    loadTypeFromOMR(mdoFM);

    // Cleared directly rather than through removeSource, so the old columns get no removal events,
    // no undo edits and no listener removal. The following addSource calls do register listeners
    // and fire events.
    m_lSources.clear();
    loadSourcesFromOMR(omr, mdoFM);

    m_lTargets.clear();
    loadTargetsFromOMR(omr, mdoFM);

    // ONETOONE mappings never load an expression.
    if (!"ONETOONE".equals(m_sType))
    {
      loadExpressionFromOMR(omr, mdoFM);
    }
    // Overrides any changed state set by the addSource, addTarget and setExpression calls made
    // during the load.
    setChanged(m_bChangedDuringLoad);
  }

  protected void loadTypeFromOMR(FeatureMap mdoFM)
                                 throws RemoteException
  {
    setTypeImpl(mdoFM.getTransformRole());
  }

  protected void loadSourcesFromOMR(OMRAdapter omr, FeatureMap mdoFM)
                                    throws RemoteException, MdException
  {
    List lSources = mdoFM.getFeatureSources();

    for (int iSource = 0; iSource < lSources.size(); iSource++)
    {
      addSource((IColumn)omr.acquireObject((Column)lSources.get(iSource)));
    }
  }

  protected void loadTargetsFromOMR(OMRAdapter omr, FeatureMap mdoFM)
                                    throws RemoteException, MdException
  {
    List lTargets = mdoFM.getFeatureTargets();

    for (int iTarget = 0; iTarget < lTargets.size(); iTarget++)
    {
      addTarget((IColumn)omr.acquireObject((Column)lTargets.get(iTarget)));
    }
  }

  protected void loadExpressionFromOMR(OMRAdapter omr, FeatureMap mdoFM)
                                       throws RemoteException, MdException
  {
    Text    mdoExpression = mdoFM.getSourceCode();
    // Only source code of metadata type TextStore, compared case-insensitively, becomes an
    // expression; otherwise the current expression is left as it is.
    if (mdoExpression == null || !mdoExpression.getCMetadataType().equalsIgnoreCase("TextStore"))
    {
      return;
    }
    ITextExpression exp = getObjectFactory().createTextExpression(mdoExpression.getFQID());
    // Attached and listened to before its content loads; the anchor must be set before loadFromOMR
    // so the expression can find the FeatureMap.
    setExpression(exp);
    exp.setExpressionAnchor(mdoFM);
    exp.loadFromOMR(omr);
  }

  public String getOMRType()
  {
    return "FeatureMap";
  }

  // Add the associations to retrieve when the mapping is loaded
  public Map getOMRLoadTemplateMap()
  {
    // Assumes the superclass map already holds a list for FeatureMap, since that list is cast and
    // added to without a null check. The TextStore list is created when absent.
    Map map = super.getOMRLoadTemplateMap();

    List lAssociations = (List)map.get(getOMRType());
    lAssociations.add("FeatureSources");
    lAssociations.add("FeatureTargets");
    lAssociations.add("SourceCode");
    lAssociations.add("SubstitutionVariables");

    lAssociations = (List)map.get("TextStore");
    if (lAssociations == null)
    {
      lAssociations = new ArrayList();
      map.put("TextStore", lAssociations);
    }
    lAssociations.add("PropertySets");
    return map;
  }

  public void dump(PrintStream strm)
  {
    // Output format is ID:type:sources->targets, with columns written via toString. ID M1,
    // ONETOONE, sources A and B, and target C print M1:1to1:A,B->C. Each deleteCharAt drops the
    // trailing comma.
    StringBuffer sb = new StringBuffer();
    sb.append(getID());
    sb.append(":");
    sb.append("ONETOONE".equals(m_sType) ? "1to1"
               : "DERIVED".equals(m_sType) ? "Derived"
               : m_sType);
    sb.append(":");
    for (int iSource = 0; iSource < m_lSources.size(); iSource++)
    {
      IColumn  source = (IColumn)m_lSources.get(iSource);
      sb.append(source+",");
    }
    sb.deleteCharAt(sb.length()-1);
    sb.append("->");
    
    for (int iTarget = 0; iTarget < m_lTargets.size(); iTarget++)
    {
      IColumn  target = (IColumn)m_lTargets.get(iTarget);
      sb.append(target+",");
    }
    sb.deleteCharAt(sb.length()-1);

    strm.println(sb.toString());
  }

  public boolean isMappingNeeded(boolean quoting, ITable sourceTable)
  {
    // DERIVED always needs a mapping; special types fall through to false.
    if ("DERIVED".equals(this.getType()))
    {
      return true;
    }
  
    if ("ONETOONE".equals(this.getType()))
    {
      IColumn sourceColumn = findSourceTableColumnInMapping(sourceTable);
      if (sourceColumn != null && this.getTargetCount() > 0)
      {
        IColumn targetColumn = this.getTargets()[0];
        // Needed when the source column comes from sourceTable, a target exists, and the pair is a
        // rename, or lengths differ, or a target format, informat or description is non-empty and
        // differs from the source's.
        if (isMappingRename(quoting, sourceTable)
          || (targetColumn.getLength() != sourceColumn.getLength())
          || (!"".equals(targetColumn.getFormat()) && (!targetColumn.equalsFormat(sourceColumn)))
          || (!"".equals(targetColumn.getInformat()) && (!targetColumn.equalsInformat(sourceColumn)))
          || (!"".equals(targetColumn.getDescription()) && (!targetColumn.equalsLabel(sourceColumn))))
        {
          return true;
        }
      }
    }
    return false;
  }

  public IColumn findSourceTableColumnInMapping(ITable sourceTable)
  {
    // look thru all sources-columns, find those whose table matches supplied table,
    // if found, return that matching column
    IColumn[] sources = this.getSources();
    for (int i = 0; i < sources.length; i++)
    {
      // Tables are matched by identity, and the first matching source wins.
      if (sources[i].getTable() == sourceTable)
      {
        return sources[i];
      }
    }
    return null;
  }

  public boolean isMappingRename(boolean quoting, ITable sourceTable)
  {
    boolean rename = false;
    if ("ONETOONE".equals(this.getType()))
    {
      IColumn sourceColumn = findSourceTableColumnInMapping(sourceTable);
      if (sourceColumn != null)
      {
        // The first target is used unchecked, so callers need at least one target when a source
        // from sourceTable is found.
        IColumn targetColumn = this.getTargets()[0];
        // If we are not quoting, uppercase names for testing purpose
        String sName = quoting ? sourceColumn.getName()
                               : sourceColumn.getName().toUpperCase();
        String tName = quoting ? targetColumn.getName()
                               : targetColumn.getName().toUpperCase();
        // Without quoting, names compare uppercased: cust_id and CUST_ID are a rename only when
        // quoting. A length difference counts only when the target length is above 0, so target 0
        // against source 8 is not a rename.
        if (!sName.equals(tName)
         || (targetColumn.getLength() != sourceColumn.getLength()
             && targetColumn.getLength() > 0))
        {
          rename = true;
        }
      }
    }
    return rename;
  }

  // InnerClass
  // UndoableEdit for adding a source column
  private class AddSourceUndoable extends AbstractUndoableEdit
  {
    private int         m_iSource;
    private IColumn    m_column;

    /**
     * Undo removes the column; redo reinserts it at the recorded index through the public
     * mutators.
     */
    public AddSourceUndoable(int iSource, IColumn column)
    {
      m_iSource = iSource;
      m_column = column;
    }
  
    public void undo()
    {
      super.undo();
    
      removeSource(m_column);
    }

    public void redo()
    {
      super.redo();
    
      addSource(m_iSource, m_column);
    }
  
    public void die()
    {
      super.die();
    
      // Drops the column reference once the edit can no longer be undone or redone.
      m_column = null;
    }
  }

  // Inner Class
  // UndoableEdit for removing a source column
  private class RemoveSourceUndoable extends AbstractUndoableEdit
  {
    private int         m_iSource;
    private IColumn    m_column;

    public RemoveSourceUndoable(int iSource, IColumn column)
    {
      m_iSource = iSource;
      m_column = column;
    }
  
    /**
     * Undo reinserts the source at its original index; redo removes it again by identity.
     */
    public void undo()
    {
      super.undo();
    
      addSource(m_iSource, m_column);
    }

    public void redo()
    {
      super.redo();
    
      removeSource(m_column);
    }
  
    public void die()
    {
      super.die();
    
      // Releases the column once the edit is dead.
      m_column = null;
    }
  }

  // Inner Class
  // UndoableEdit for adding a target column
  private class AddTargetUndoable extends AbstractUndoableEdit
  {
    private int         m_iTarget;
    private IColumn    m_column;

    /**
     * Mirrors AddSourceUndoable for targets.
     */
    public AddTargetUndoable(int iTarget, IColumn column)
    {
      m_iTarget = iTarget;
      m_column = column;
    }
  
    public void undo()
    {
      super.undo();
    
      removeTarget(m_column);
    }

    public void redo()
    {
      super.redo();
    
      addTarget(m_iTarget, m_column);
    }
  
    public void die()
    {
      super.die();
    
      m_column = null;
    }
  }

  // Inner Class
  // UndoableEdit for removing a target column
  private class RemoveTargetUndoable extends AbstractUndoableEdit
  {
    private int         m_iTarget;
    private IColumn    m_column;

    /**
     * Mirrors RemoveSourceUndoable for targets: undo restores the original position.
     */
    public RemoveTargetUndoable(int iTarget, IColumn column)
    {
      m_iTarget = iTarget;
      m_column = column;
    }
  
    public void undo()
    {
      super.undo();
    
      addTarget(m_iTarget, m_column);
    }

    public void redo()
    {
      super.redo();
    
      removeTarget(m_column);
    }
  
    public void die()
    {
      super.die();
    
      m_column = null;
    }
  }

  // Inner Class
  // UndoableEdit for settting the type
  private class SetTypeUndoable extends AbstractUndoableEdit
  {
    private String      m_sOldType;
    private String      m_sNewType;

    /**
     * Uses setTypeImpl, so undo and redo work even if auto-type or the expression-allowed setting
     * changed since.
     */
    public SetTypeUndoable(String sOldType, String sNewType)
    {
      m_sOldType = sOldType;
      m_sNewType = sNewType;
    }

    public void undo()
    {
      super.undo();
      setTypeImpl(m_sOldType);
    }

    public void redo()
    {
      super.redo();
      setTypeImpl(m_sNewType);
    }
  }

  // Inner Class
  // UndoableEdit for settting the expression
  private class SetExpressionUndoable extends AbstractUndoableEdit
  {
    private IExpression m_oldExpression;
    private IExpression m_newExpression;

    /**
     * Goes through setExpression, so the deleted-objects bookkeeping and listener registration
     * follow each swap; restoring a non-null expression throws if expressions have since been
     * disallowed.
     */
    public SetExpressionUndoable(IExpression oldExpression, IExpression newExpression)
    {
      m_oldExpression = oldExpression;
      m_newExpression = newExpression;
    }

    public void undo()
    {
      super.undo();
      setExpression(m_oldExpression);
    }

    public void redo()
    {
      super.redo();
      setExpression(m_newExpression);
    }
  }

  // Inner Class
  // UndoableEdit for for setting the m_bReplacing flag
  private class SetReplacingUndoable extends AbstractUndoableEdit
  {
    /**
     * The value applied on undo; redo applies its negation. In replace*Column, the false edit
     * opens the group and the true edit closes it.
     */
    private boolean     m_bSetOnUndo;

    public SetReplacingUndoable(boolean bSetOnUndo)
    {
      m_bSetOnUndo = bSetOnUndo;
    }
  
    public void undo()
    {
      super.undo();
    
      m_bReplacing = m_bSetOnUndo;
    }

    public void redo()
    {
      super.redo();
    
      m_bReplacing = !m_bSetOnUndo;
    }
  }
}
