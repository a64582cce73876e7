/* Stand-in for the platform's code generator of a physical table: its name in code (libref.table) and the LIBNAME statement of its library. */
package com.ralnoro.codegen;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.SASLibrary;

import java.rmi.RemoteException;

public class PhysicalTableCG
{
    private final PhysicalTable m_table;

    public PhysicalTableCG(PhysicalTable table)
    {
        m_table = table;
    }

    /** The table's library, or null when it has none. */
    SASLibrary getLibrary() throws RemoteException
    {
        Object lib = m_table.getTablePackage();
        return lib instanceof SASLibrary ? (SASLibrary) lib : null;
    }

    /**
     * The table's name in code: libref.table (just the table for a library-less or WORK table);
     * in pass-through code the DBMS's own table name.
     */
    public String getTableName(CodegenRequest cgReq, boolean bQualified, boolean bPassThru) throws MdException, RemoteException
    {
        String sName = bPassThru && m_table.getTableName().length() > 0 ? m_table.getTableName() : m_table.getSASTableName();
        if (sName.length() == 0)
            sName = m_table.getName();
        SASLibrary lib = getLibrary();
        if (!bQualified || bPassThru || lib == null || lib.getLibref().length() == 0 || "work".equalsIgnoreCase(lib.getLibref()))
            return sName;
        return lib.getLibref() + "." + sName;
    }

    /** The table's location in code (libref.table); quoted names are not needed for plain names. */
    public String getDataLocation(CodegenRequest cgReq, boolean bPassThru, boolean bQuotes) throws MdException, RemoteException
    {
        return getTableName(cgReq, true, bPassThru);
    }

    /** The LIBNAME statement of the table's library, once per request. */
    public void accessPath(CodegenRequest cgReq, boolean bComment) throws MdException, RemoteException
    {
        SASLibrary lib = getLibrary();
        if (lib == null || lib.getLibref().length() == 0 || "work".equalsIgnoreCase(lib.getLibref()) || cgReq.isObjectInCache(lib))
            return;
        cgReq.addObjectToCache(lib);
        if (bComment)
            cgReq.addCommentLine("Access the data for " + m_table.getName());
        String sEngine = lib.getEngine();
        cgReq.addSourceCode("libname " + lib.getLibref() + (sEngine.length() > 0 ? " " + sEngine : "") + ";\n");
    }

    /** The member type (DATA or VIEW) of a table the map makes: that of its first target with one, else DATA. */
    public String getMemberType(com.ralnoro.metadata.remote.ClassifierMap map) throws MdException, RemoteException
    {
        java.util.List targets = map.getClassifierTargets();
        for (int i = 0; i < targets.size(); i++)
        {
            if (targets.get(i) instanceof PhysicalTable)
            {
                String s = ((PhysicalTable) targets.get(i)).getMemberType();
                if (s != null && s.length() > 0)
                    return s;
            }
        }
        return "DATA";
    }
}
