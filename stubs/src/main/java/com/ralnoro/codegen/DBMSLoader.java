/* Stand-in for the platform's code generator of a table loader step: the source's rows appended to the target table. */
package com.ralnoro.codegen;

import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

public class DBMSLoader
{
    private DBMSLoader()
    {
    }

    public static void codegen(CodegenRequest cgReq, ClassifierMap map) throws MdException, RemoteException
    {
        DataTable src = ClassifierMapCG.first(map.getClassifierSources());
        DataTable tgt = ClassifierMapCG.first(map.getClassifierTargets());
        if (src == null || tgt == null)
            throw new MdException("The loader " + map.getName() + " needs a source and a target table.");
        cgReq.addSourceCode("proc append base=" + ClassifierMapCG.tableName(cgReq, tgt) + " data="
            + ClassifierMapCG.tableName(cgReq, src) + ClassifierMapCG.keepRename(ClassifierMapCG.columnPairs(map)) + " force;\n");
        cgReq.addSourceCode("run;\n\n");
    }
}
