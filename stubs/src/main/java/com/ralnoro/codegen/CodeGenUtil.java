/* Stand-in for the platform's code generation utilities: the code generator of a metadata object. */
package com.ralnoro.codegen;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;

import java.rmi.RemoteException;

public class CodeGenUtil
{
    private CodeGenUtil()
    {
    }

    /** The code generator of the object (a PhysicalTableCG for a physical table). */
    public static Object getCodeGenClass(Object mdo) throws MdException, RemoteException
    {
        if (mdo instanceof PhysicalTable)
            return new PhysicalTableCG((PhysicalTable) mdo);
        throw new MdException("No code generator for " + mdo);
    }
}
