package com.ralnoro.wadmin.visuals.common;

import javax.swing.Icon;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.workspace.WAdminResource;

/**
 * The icons shown beside columns: of their type (character or numeric), of their use (a key or
 * an indexed column) and of their properties (nullable). The images are named in this package's
 * bundle ("ColumnUIUtilities.<name>.image").
 */
public class ColumnUIUtilities
{
    private static final WAdminResource bundle = WAdminResource.getBundle(ColumnUIUtilities.class);

    private ColumnUIUtilities()
    {
    }

    /** The icon of the column's type. */
    public static Icon getTypeIcon(IColumn column)
    {
        return bundle.getImageIcon(column.getType() == IColumn.TYPE_NUMERIC
                                   ? "ColumnUIUtilities.Numeric.image" : "ColumnUIUtilities.Character.image");
    }

    /** The icon of the column's use in its table: sorted or summarised columns are marked. */
    public static Icon getUsageIcon(IColumn column)
    {
        boolean bSorted = column.getSortOrder() != null && column.getSortOrder().length() > 0;
        boolean bSummary = column.getSummaryRole() != null && column.getSummaryRole().length() > 0;
        return bundle.getImageIcon(bSorted ? "ColumnUIUtilities.Sorted.image"
                                   : bSummary ? "ColumnUIUtilities.Summary.image" : "ColumnUIUtilities.Column.image");
    }

    /** The icon of the column's properties: a nullable column is marked. */
    public static Icon getPropertiesIcon(IColumn column)
    {
        return bundle.getImageIcon(column.isNullable() ? "ColumnUIUtilities.Nullable.image" : "ColumnUIUtilities.NotNull.image");
    }
}
