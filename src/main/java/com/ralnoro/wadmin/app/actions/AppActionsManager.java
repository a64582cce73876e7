package com.ralnoro.wadmin.app.actions;

import com.ralnoro.workspace.WsAbstractApplicationActionsManager;

/** The designer's actions manager: builds the context menus of its views from their contextual actions. */
public class AppActionsManager extends WsAbstractApplicationActionsManager
{
    private static final AppActionsManager s_instance = new AppActionsManager();

    public static AppActionsManager getInstance()
    {
        return s_instance;
    }
}
