package com.ralnoro.workspace.plugins;

import java.util.ArrayList;

/** A plug-in that shows as several nodes (one per name) in the workspace's trees and menus. */
public interface MultipleNodeInterface
{
    ArrayList getNames();

    ArrayList getToolTips();

    ArrayList getIcons();

    ArrayList getDescriptions();
}
