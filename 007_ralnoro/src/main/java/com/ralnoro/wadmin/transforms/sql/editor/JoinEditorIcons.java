package com.ralnoro.wadmin.transforms.sql.editor;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import com.ralnoro.workspace.WAdminResource;

/**
 * The icons of the join types ("Inner", "Left", "Right", "Full"), named in this package's
 * bundle as "JoinEditorIcons.<name>.image"; each is loaded once.
 */
public class JoinEditorIcons
{
    private static final WAdminResource bundle = WAdminResource.getBundle(JoinEditorIcons.class);
    private static final Map s_mapIcons = new HashMap();

    private JoinEditorIcons()
    {
    }

    /** The icon of the join type name. */
    public static synchronized Icon getIcon(String sName)
    {
        Icon icon = (Icon) s_mapIcons.get(sName);
        if (icon == null)
        {
            icon = bundle.getImageIcon("JoinEditorIcons." + sName + ".image");
            s_mapIcons.put(sName, icon);
        }
        return icon;
    }
}
