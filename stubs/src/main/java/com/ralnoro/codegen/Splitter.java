/* Stand-in for the platform's code generator of a splitter step: one DATA step writing the source to each target. */
package com.ralnoro.codegen;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

public class Splitter
{
    private Splitter()
    {
    }

    public static void executeUtility(CodegenRequest cgReq, ClassifierMap map) throws MdException, RemoteException
    {
        DataTable src = ClassifierMapCG.first(map.getClassifierSources());
        AssociationList targets = map.getClassifierTargets();
        if (src == null || targets.isEmpty())
            throw new MdException("The splitter " + map.getName() + " needs a source and targets.");
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < targets.size(); i++)
            names.append(' ').append(ClassifierMapCG.tableName(cgReq, (DataTable) targets.get(i)));
        cgReq.addSourceCode("data" + names + ";\n").indent();
        cgReq.addSourceCode("set " + ClassifierMapCG.tableName(cgReq, src) + ";\n");
        for (int i = 0; i < targets.size(); i++)
            cgReq.addSourceCode("output " + ClassifierMapCG.tableName(cgReq, (DataTable) targets.get(i)) + ";\n");
        cgReq.unIndent().addSourceCode("run;\n\n");
    }
}
