package com.ralnoro.workspace;

/**
 * A view whose selected objects the application's actions work on; it tells its listeners when
 * the selection changes.
 */
public interface WsSelectionProvider
{
    Object[] getSelectedObjects();

    void addSelectionChangedListener(WsSelectionChangedListener lsnr);

    void removeSelectionChangedListener(WsSelectionChangedListener lsnr);
}
