package com.ralnoro.wadmin.app;

import java.util.ArrayList;
import java.util.List;

import com.ralnoro.workspace.WsSelectionChangedEvent;
import com.ralnoro.workspace.WsSelectionChangedListener;
import com.ralnoro.workspace.WsSelectionProvider;

/**
 * The designer's application framework: which view provides the selection the application's
 * actions work on (the active view sets itself, and clears it when it goes inactive). Listeners
 * hear of the selection's changes, also when another view becomes the provider.
 */
public class AppFrameworkManager
{
    private static final AppFrameworkManager s_instance = new AppFrameworkManager();

    private WsSelectionProvider m_provider;
    private final List m_lListeners = new ArrayList();
    private final WsSelectionChangedListener m_lsnrProvider = new WsSelectionChangedListener()
    {
        public void selectionChanged(WsSelectionChangedEvent ev)
        {
            fireSelectionChanged(ev);
        }
    };

    public static AppFrameworkManager getInstance()
    {
        return s_instance;
    }

    public WsSelectionProvider getSelectionProvider()
    {
        return m_provider;
    }

    /** Makes the view the selection provider (null: none). */
    public void setSelectionProvider(WsSelectionProvider provider)
    {
        if (provider == m_provider)
            return;
        if (m_provider != null)
            m_provider.removeSelectionChangedListener(m_lsnrProvider);
        m_provider = provider;
        if (provider != null)
            provider.addSelectionChangedListener(m_lsnrProvider);
        fireSelectionChanged(new WsSelectionChangedEvent(provider != null ? (Object) provider : this));
    }

    /** The selected objects of the provider; empty without one. */
    public Object[] getSelectedObjects()
    {
        Object[] a = m_provider != null ? m_provider.getSelectedObjects() : null;
        return a != null ? a : new Object[0];
    }

    public void addSelectionChangedListener(WsSelectionChangedListener lsnr)
    {
        m_lListeners.add(lsnr);
    }

    public void removeSelectionChangedListener(WsSelectionChangedListener lsnr)
    {
        m_lListeners.remove(lsnr);
    }

    private void fireSelectionChanged(WsSelectionChangedEvent ev)
    {
        Object[] a = m_lListeners.toArray();
        for (int i = 0; i < a.length; i++)
            ((WsSelectionChangedListener) a[i]).selectionChanged(ev);
    }
}
