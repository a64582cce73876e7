package com.ralnoro.wadmin.transforms.infomap;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Tree;

import java.rmi.RemoteException;
import java.util.List;

/**
 * The code of an information map step: PROC INFOMAPS makes (or replaces) the information map
 * named as the step's map, in the metadata folder of its source table, with every column of that
 * table as a data item (the table by its library's and its own metadata names, read through the
 * job's application server, &IOMServer).
 */
public class InfoMapCodeGen
{
    private InfoMapCodeGen()
    {
    }

    public static void executeUtility(CodegenRequest cgReq, ClassifierMap map) throws MdException, RemoteException
    {
        List sources = map.getClassifierSources();
        if (sources.isEmpty())
            throw new MdException("The information map " + map.getName() + " needs a source table.");
        DataTable table = (DataTable) sources.get(0);
        if (table.getTablePackage() == null)
            throw new MdException("The table " + table.getName() + " of the information map " + map.getName() + " has no library.");
        String sFolder = folder(table);
        if (sFolder == null)
            throw new MdException("The table " + table.getName() + " of the information map " + map.getName() + " is in no folder.");

        cgReq.addCommentLine("Information map " + map.getName() + " of the table " + table.getName());
        cgReq.addSourceCode("proc infomaps;\n").indent();
        cgReq.addSourceCode("new infomap \"" + quoted(map.getName()) + "\" mappath=\"" + quoted(sFolder) + "\" auto_replace=yes;\n");
        cgReq.addSourceCode("insert datasource sasserver=\"&IOMServer\" table=\"" + quoted(table.getTablePackage().getName()) + "\".\""
            + quoted(table.getName()) + "\" _all_;\n");
        cgReq.addSourceCode("save;\n");
        cgReq.unIndent().addSourceCode("run;\n\n");
    }

    /** The path of the table's first folder ("/A/B"), or null when it is in none. */
    private static String folder(DataTable table) throws RemoteException
    {
        List trees = table.getTrees();
        if (trees.isEmpty())
            return null;
        String sPath = "";
        for (Tree tree = (Tree) trees.get(0); tree != null; tree = tree.getParentTree())
            sPath = "/" + tree.getName() + sPath;
        return sPath;
    }

    /** The text inside double quotes (a quote doubled). */
    private static String quoted(String s)
    {
        return s.replace("\"", "\"\"");
    }
}
