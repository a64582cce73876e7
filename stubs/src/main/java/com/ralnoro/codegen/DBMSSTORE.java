/* Stand-in for the platform's DBMS store code generator: SQL pass-through code (connect, select from connection, execute, commit, disconnect) to a library's database. */
package com.ralnoro.codegen;

import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

public class DBMSSTORE
{
    private final String m_sEngine;
    private final String m_sAlias;

    /** @param sEngine the library's engine (the DBMS connected to); sAlias the connection's alias */
    public DBMSSTORE(String sEngine, String sAlias)
    {
        m_sEngine = sEngine;
        m_sAlias = sAlias;
    }

    private void genConnect(CodegenRequest cgReq)
    {
        if (cgReq.isObjectInCache(this))
            return;
        cgReq.addObjectToCache(this);
        StringBuffer buf = cgReq.getSourceBuffer();
        String sCode = "connect to " + m_sEngine + " as " + m_sAlias + ";\n";
        // the connection is made before the statement under way
        int iLine = buf.lastIndexOf("\n", buf.length() - 2) + 1;
        buf.insert(iLine, sCode);
    }

    public void genBeginSelectAllFromConnect(CodegenRequest cgReq) throws MdException, RemoteException
    {
        genBeginSelectAllFromConnect(cgReq, "*");
    }

    public void genBeginSelectAllFromConnect(CodegenRequest cgReq, String sSelect) throws MdException, RemoteException
    {
        genConnect(cgReq);
        cgReq.addSourceCode("select " + sSelect + " from connection to " + m_sAlias + "\n(\n").indent();
    }

    public void genEndSelectAllFromConnect(CodegenRequest cgReq) throws MdException, RemoteException
    {
        cgReq.unIndent().addSourceCode("\n)");
    }

    public void genExecuteBegin(CodegenRequest cgReq, String sComment)
    {
        genConnect(cgReq);
        cgReq.addSourceCode("execute\n(\n").indent();
    }

    public void genExecuteEnd(CodegenRequest cgReq, String sComment) throws MdException, RemoteException
    {
        cgReq.unIndent().addSourceCode(") by " + m_sAlias + ";\n");
    }

    public void genExecuteCommit(CodegenRequest cgReq, String sComment) throws MdException, RemoteException
    {
        cgReq.addSourceCode("execute (commit) by " + m_sAlias + ";\n");
    }

    public void genDisconnect(CodegenRequest cgReq) throws MdException, RemoteException
    {
        cgReq.addSourceCode("disconnect from " + m_sAlias + ";\n");
        cgReq.removeObjectFromCache(this);
    }
}
