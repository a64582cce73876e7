package com.ralnoro.wadmin.transforms.hadoop.util;

import javax.swing.Action;
import javax.swing.JMenu;

/** Puts the Hadoop monitoring actions into menus. */
public class ActionFactory
{
    /** Adds an item for each action, in order. */
    public static void addActionsToMenu(JMenu mnu, Action[] aActions)
    {
        for (int i = 0; i < aActions.length; i++)
            mnu.add(aActions[i]);
    }
}
