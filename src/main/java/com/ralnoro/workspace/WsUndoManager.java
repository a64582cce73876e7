package com.ralnoro.workspace;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * An undo manager that tells its change listeners each time an edit is added, undone or redone,
 * so that undo and redo actions can follow what may be undone.
 */
public class WsUndoManager extends UndoManager
{
    private final EventListenerList m_lsnrs = new EventListenerList();

    public void addChangeListener(ChangeListener lsnr)
    {
        m_lsnrs.add(ChangeListener.class, lsnr);
    }

    public void removeChangeListener(ChangeListener lsnr)
    {
        m_lsnrs.remove(ChangeListener.class, lsnr);
    }

    protected void fireStateChanged()
    {
        ChangeListener[] aLsnrs = m_lsnrs.getListeners(ChangeListener.class);
        ChangeEvent ev = new ChangeEvent(this);
        for (int i = 0; i < aLsnrs.length; i++)
            aLsnrs[i].stateChanged(ev);
    }

    public synchronized boolean addEdit(UndoableEdit edit)
    {
        boolean bAdded = super.addEdit(edit);
        fireStateChanged();
        return bAdded;
    }

    public synchronized void undo()
    {
        super.undo();
        fireStateChanged();
    }

    public synchronized void redo()
    {
        super.redo();
        fireStateChanged();
    }

    public synchronized void discardAllEdits()
    {
        super.discardAllEdits();
        fireStateChanged();
    }
}
