/* Stand-in for the platform's table loader code generator: the DBMS store of a table's library. */
package com.ralnoro.codegen;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.SASLibrary;

import java.rmi.RemoteException;

public class Loader
{
    private final PhysicalTable m_table;

    public Loader(CodegenRequest cgReq, PhysicalTable table)
    {
        m_table = table;
    }

    /** The DBMS store of the table's library (engine and libref); fails for a table without one. */
    public DBMSSTORE getDBMSSTORE() throws MdException, RemoteException
    {
        Object lib = m_table.getTablePackage();
        if (!(lib instanceof SASLibrary))
            throw new MdException("The table " + m_table.getName() + " has no library");
        SASLibrary sasLib = (SASLibrary) lib;
        return new DBMSSTORE(sasLib.getEngine(), sasLib.getLibref());
    }
}
