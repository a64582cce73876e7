package com.ralnoro.workspace.visuals.pfd;

import java.util.EventListener;

/** Told when the selection of a diagram changes. */
public interface WsPFDSelectionListener extends EventListener
{
    void selectionChanged(WsPFDSelectionEvent ev);
}
