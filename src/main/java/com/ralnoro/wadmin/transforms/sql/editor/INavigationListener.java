package com.ralnoro.wadmin.transforms.sql.editor;

import java.util.EventListener;

/** Listens for the query editor's navigation to another model object. */
public interface INavigationListener extends EventListener
{
    void navigationChanged(NavigationEvent ev);
}
