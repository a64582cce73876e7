package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.other.IProperty;

/**
 * The tables of the SAS LASR Analytic Server engine (SASIOLA). A LASR table is named in the
 * server by the TAG of its library and its table name (tag.table).
 */
public class SASIOLAType extends SASType
{
    /** The library option that holds the tag. */
    private static final String LIBRARY_TAG = "TAG";

    public SASIOLAType()
    {
        super();
    }

    /** The tag of the table's library in the LASR server; "" when the library sets none. */
    public String getTag(IPhysicalTable table)
    {
        ILibrary library = table.getLibraryForUseInJob();
        IProperty tag = library == null ? null : library.findOption(LIBRARY_TAG);
        if (tag == null || tag.getDefaultValue() == null)
        {
            return "";
        }
        return tag.getDefaultValue().trim();
    }
}
