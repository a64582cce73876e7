package com.ralnoro.workspace.visuals.objectselector;

import com.ralnoro.workspace.WAPropertyTab;

/**
 * The page where the user chooses repository objects in the object trees (TabbedTreePanel);
 * the texts of the object selectors are in this class's bundle.
 */
public class ObjectSelectorPanel extends WAPropertyTab
{
}
