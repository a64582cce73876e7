/*
 * Selection facade for one WsPFDPanel. It stores no primitives itself but reads and sets them
 * through the panel, and fireSelectionChanged, called by the panel, sends one event to each
 * registered listener.
 */
package com.ralnoro.workspace.visuals.pfd;

import javax.swing.event.EventListenerList;

import com.ralnoro.graphics.components.pfd.PFDPrimitive;

/** The selected primitives of a WsPFDPanel, and the listeners told of their change. */
public class WsPFDSelectionModel
{
    private final WsPFDPanel m_panel;
    private final EventListenerList m_listeners = new EventListenerList();

    /**
     * Package-private: WsPFDPanel creates it for itself.
     */
    WsPFDSelectionModel(WsPFDPanel panel)
    {
        m_panel = panel;
    }

    public PFDPrimitive[] getPrimitives()
    {
        return m_panel.getSelectedPrimitives();
    }

    public void setPrimitives(PFDPrimitive[] aPrims)
    {
        m_panel.setSelectedPrimitives(aPrims);
    }

    public boolean isEmpty()
    {
        // True when the panel has no selected primitive; the panel's Delete key handler checks
        // this.
        return getPrimitives().length == 0;
    }

    public void addSelectionListener(WsPFDSelectionListener lsnr)
    {
        m_listeners.add(WsPFDSelectionListener.class, lsnr);
    }

    public void removeSelectionListener(WsPFDSelectionListener lsnr)
    {
        m_listeners.remove(WsPFDSelectionListener.class, lsnr);
    }

    void fireSelectionChanged()
    {
        // getListeners returns a new array, so a listener added or removed during the loop does
        // not change this round.
        WsPFDSelectionListener[] a = m_listeners.getListeners(WsPFDSelectionListener.class);
        // One event, with this model as its source, is shared by all listeners.
        WsPFDSelectionEvent ev = new WsPFDSelectionEvent(this);
        for (int i = 0; i < a.length; i++)
            a[i].selectionChanged(ev);
    }
}
