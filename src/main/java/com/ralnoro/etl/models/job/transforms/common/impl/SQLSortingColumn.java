/*
 * A sort column that also carries a column reference limited to 0 or 1. Changes go through one
 * setter, which skips unchanged values, rejects other numbers, records an undo edit when undo is
 * supported and fires a model-change event.
 */
package com.ralnoro.etl.models.job.transforms.common.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.job.transforms.common.ISQLSortingColumn;

import javax.swing.undo.AbstractUndoableEdit;

public class SQLSortingColumn extends BaseSortColumn implements ISQLSortingColumn
{
  /**
   * Both constructors leave this at 0; the three-argument one relies on Java's default int value.
   */
  private int m_reference;

  public SQLSortingColumn(String sID, IModel model)
  {
    super(sID, model);

    m_reference = 0;
  }

  public SQLSortingColumn(String sID, IModel model, IColumn column)
  {
    super(sID, model, column);
  }
  
  public void setColumnReference(int iColumnReference)
  {
    // Returning early on an unchanged value means no undo entry is recorded and no event is fired.
    if (m_reference == iColumnReference)
      return;

    if ((iColumnReference != 0) && (iColumnReference != 1))
      throw new IllegalArgumentException("Invalid reference order specified for column: " + iColumnReference); //$NON-NLS-1$

    // The edit is built before the assignment so it captures the old value as well as the new one.
    if (isUndoSupported())
      undoableEditHappened(new SetColumnReferenceUndoable(m_reference, iColumnReference));

    m_reference = iColumnReference;
    
    fireModelChangedEvent("SortingColumn:ReferenceChanged", null);
  }

  public int getColumnReference()
  {
    return m_reference;
  }

  /**
   * Undo entry holding both values of one reference change, so it can go either way.
   */
  private class SetColumnReferenceUndoable extends AbstractUndoableEdit
  {
    private int m_oldReference;
    private int m_newReference;

    public SetColumnReferenceUndoable(int oldReference, int newReference)
    {
      m_oldReference = oldReference;
      m_newReference = newReference;
    }

    public void undo()
    {
      super.undo();
      // Undo and redo go through the setter, so listeners get the ReferenceChanged event then too.
      setColumnReference(m_oldReference);
    }

    public void redo()
    {
      super.redo();
      setColumnReference(m_newReference);
    }
  }
}
