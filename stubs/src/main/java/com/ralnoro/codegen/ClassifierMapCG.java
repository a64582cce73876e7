/* Stand-in for the platform's code generation of a classifier map: its tables' names in code and its column mappings. */
package com.ralnoro.codegen;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

class ClassifierMapCG
{
    private ClassifierMapCG()
    {
    }

    /** The table's name in code (libref.table; a work table by its SAS name), its LIBNAME first. */
    static String tableName(CodegenRequest cgReq, DataTable table) throws MdException, RemoteException
    {
        if (table instanceof PhysicalTable)
        {
            PhysicalTableCG cg = new PhysicalTableCG((PhysicalTable) table);
            cg.accessPath(cgReq, false);
            return cg.getTableName(cgReq, true, false);
        }
        String s = table.getSASTableName();
        return s == null || s.length() == 0 ? table.getName() : s;
    }

    static DataTable first(AssociationList l)
    {
        return l.isEmpty() ? null : (DataTable) l.get(0);
    }

    /** The map's "target = source" column pairs (feature maps of one source and one target column). */
    static List columnPairs(ClassifierMap map) throws RemoteException
    {
        List pairs = new ArrayList();
        AssociationList fms = map.getFeatureMaps();
        for (int i = 0; i < fms.size(); i++)
        {
            FeatureMap fm = (FeatureMap) fms.get(i);
            if (fm.getFeatureSources().size() == 1 && fm.getFeatureTargets().size() == 1)
                pairs.add(new String[] { name((Column) fm.getFeatureTargets().get(0)), name((Column) fm.getFeatureSources().get(0)) });
        }
        return pairs;
    }

    private static String name(Column c) throws RemoteException
    {
        String s = c.getSASColumnName();
        return s == null || s.length() == 0 ? c.getName() : s;
    }

    /** KEEP and RENAME data set options of the source for the pairs ("" when there are none). */
    static String keepRename(List pairs)
    {
        if (pairs.isEmpty())
            return "";
        StringBuffer keep = new StringBuffer();
        StringBuffer rename = new StringBuffer();
        for (int i = 0; i < pairs.size(); i++)
        {
            String[] p = (String[]) pairs.get(i);
            keep.append(' ').append(p[1]);
            if (!p[0].equalsIgnoreCase(p[1]))
                rename.append(' ').append(p[1]).append('=').append(p[0]);
        }
        return "(keep=" + keep.substring(1) + (rename.length() > 0 ? " rename=(" + rename.substring(1) + ")" : "") + ")";
    }
}
