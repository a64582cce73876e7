package com.ralnoro.workspace;

import java.util.EventListener;

/** Told when the objects selected in a component change. */
public interface WsObjectSelectionListener extends EventListener
{
    void objectChangedSelection(WsObjectSelectionEvent ev);
}
