/* Stand-in for the platform's code generator of an SPD Server table loader step: the target refreshed (truncated, emptied or dropped) as its step's options say, then the source's rows appended or, for an update, upserted. */
package com.ralnoro.codegen;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;

public class SPDSLoader
{
    private SPDSLoader()
    {
    }

    public static void codegen(CodegenRequest cgReq, ClassifierMap map) throws MdException, RemoteException
    {
        AssociationList sources = map.getClassifierSources();
        DataTable tgt = ClassifierMapCG.first(map.getClassifierTargets());
        if (sources.isEmpty() || !(tgt instanceof PhysicalTable))
            throw new MdException("The loader " + map.getName() + " needs a source and a target table.");
        Root step = map.getSteps().isEmpty() ? null : (Root) map.getSteps().get(0);
        String sLoadType = option(step, "LoadType", "Refresh");
        if (sources.size() > 1 && !"Append".equalsIgnoreCase(sLoadType))
            throw new MdException("The loader " + map.getName() + " takes only one input table.");
        PhysicalTableCG cg = new PhysicalTableCG((PhysicalTable) tgt);
        if (cg.getLibrary() == null)
            throw new MdException("The target " + tgt.getName() + " of the loader " + map.getName() + " has no library.");
        String sTarget = ClassifierMapCG.tableName(cgReq, tgt);
        String sKeep = ClassifierMapCG.keepRename(ClassifierMapCG.columnPairs(map));
        String[] aSources = new String[sources.size()];
        for (int i = 0; i < aSources.length; i++)
            aSources[i] = ClassifierMapCG.tableName(cgReq, (DataTable) sources.get(i));

        if ("Refresh".equalsIgnoreCase(sLoadType))
        {
            // the target is refreshed only when it is there already
            cgReq.addSourceCode("%macro etls_spdsRefresh;\n").indent();
            cgReq.addSourceCode("%if %sysfunc(exist(" + sTarget + ")) %then\n").addSourceCode("%do;\n").indent();
            if ("YES".equalsIgnoreCase(option(step, "Remove", "NO")))
                cgReq.addSourceCode("proc sql;\n").indent().addSourceCode("delete from " + sTarget + ";\n").unIndent()
                    .addSourceCode("quit;\n");
            else if ("YES".equalsIgnoreCase(option(step, "Drop", "NO")))
                cgReq.addSourceCode("proc datasets lib=" + cg.getLibrary().getLibref() + " nolist;\n").indent()
                    .addSourceCode("delete " + cg.getTableName(cgReq, false, false) + ";\n").unIndent().addSourceCode("quit;\n");
            else
                cgReq.addSourceCode("proc spdo lib=" + cg.getLibrary().getLibref() + ";\n").indent()
                    .addSourceCode("truncate " + cg.getTableName(cgReq, false, false) + ";\n").unIndent().addSourceCode("quit;\n");
            cgReq.unIndent().addSourceCode("%end;\n").unIndent().addSourceCode("%mend etls_spdsRefresh;\n%etls_spdsRefresh;\n\n");
        }
        // an update replaces the rows whose unique keys the source repeats
        String sBase = "Update".equalsIgnoreCase(sLoadType) ? sTarget + " (UNIQUESAVE=REP)" : sTarget;
        for (int i = 0; i < aSources.length; i++)
            cgReq.addSourceCode("proc append base = " + sBase + " data = " + aSources[i] + sKeep + " force;\n").addSourceCode("run;\n\n");
    }

    /** The value of the step's option (its OPTIONS property set) of the name, else the default. */
    private static String option(Root step, String sName, String sDefault) throws RemoteException
    {
        List sets = step == null ? Collections.EMPTY_LIST : step.getPropertySets();
        for (int i = 0; i < sets.size(); i++)
        {
            PropertySet set = (PropertySet) sets.get(i);
            if (!"OPTIONS".equalsIgnoreCase(set.getSetRole()))
                continue;
            List props = set.getSetProperties();
            for (int j = 0; j < props.size(); j++)
            {
                Property p = (Property) props.get(j);
                if (sName.equals(p.getPropertyName()) && p.getDefaultValue() != null && p.getDefaultValue().length() > 0)
                    return p.getDefaultValue();
            }
        }
        return sDefault;
    }
}
