package com.ralnoro.wadmin.transforms.sql.editor;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.workspace.WAdminResource;

/**
 * The icons of the join editor: of the join types ("Inner", "Left", "Right", "Full") and the
 * query's clauses in the diagram ("Diagram.<clause>"), named in this package's bundle as
 * "JoinEditorIcons.<name>.image" (each loaded once), and of tables.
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

    /** The icon of a table in the join editor: a view's or a table's public type icon. */
    public static Icon getTableIcon(ITable table)
    {
        return AppIconFactory.getAppInstance().getIconForPublicType(table.isView() ? "View" : "Table");
    }

    /** The diagram icon of a clause of the query ("Where", "Join" ...). */
    public static synchronized Icon getIconForDiagram(String sClauseType)
    {
        return getIcon("Diagram." + sClauseType);
    }

    /** The URL of the diagram icon of a clause of the query. */
    public static URL getIconURLForDiagram(String sClauseType)
    {
        return bundle.getIconURL("JoinEditorIcons.Diagram." + sClauseType + ".image");
    }
}
