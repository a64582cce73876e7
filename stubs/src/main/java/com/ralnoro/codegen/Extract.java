/* Stand-in for the platform's code generator of an extract step: a DATA step copying the mapped columns of the source to the target. */
package com.ralnoro.codegen;

import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

public class Extract
{
    private Extract()
    {
    }

    public static void executeUtility(CodegenRequest cgReq, ClassifierMap map) throws MdException, RemoteException
    {
        DataTable src = ClassifierMapCG.first(map.getClassifierSources());
        DataTable tgt = ClassifierMapCG.first(map.getClassifierTargets());
        if (src == null || tgt == null)
            throw new MdException("The extract " + map.getName() + " needs a source and a target table.");
        String sSource = ClassifierMapCG.tableName(cgReq, src);
        String sTarget = ClassifierMapCG.tableName(cgReq, tgt);
        cgReq.addSourceCode("data " + sTarget + ";\n").indent();
        cgReq.addSourceCode("set " + sSource + ClassifierMapCG.keepRename(ClassifierMapCG.columnPairs(map)) + ";\n");
        cgReq.unIndent().addSourceCode("run;\n\n");
    }
}
