package com.ralnoro.workspace;

import java.awt.event.MouseEvent;
import java.util.EventListener;

/** Told when the user asks for a context menu (the platform's popup trigger) on a component. */
public interface WsPopupMenuRequestListener extends EventListener
{
    void popupMenuRequested(MouseEvent ev);
}
