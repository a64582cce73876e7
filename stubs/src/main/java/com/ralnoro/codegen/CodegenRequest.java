/* Stand-in for the platform's code generation request: the buffer a step's generated SAS code is written into, with indentation and comment lines. */
package com.ralnoro.codegen;

import java.util.HashSet;
import java.util.Set;

public class CodegenRequest
{
    private static final String INDENT = "   ";

    private final StringBuffer m_buffer = new StringBuffer();
    private final Set m_cache = new HashSet();
    private int m_iIndent;
    private boolean m_bThrowingExceptions = true;

    /** The code generated so far. */
    public StringBuffer getSourceBuffer()
    {
        return m_buffer;
    }

    /** Appends code; each line begun here starts at the current indentation. */
    public CodegenRequest addSourceCode(String sCode)
    {
        for (int i = 0; i < sCode.length(); i++)
        {
            char c = sCode.charAt(i);
            if (c != '\n' && (m_buffer.length() == 0 || m_buffer.charAt(m_buffer.length() - 1) == '\n'))
                for (int j = 0; j < m_iIndent; j++)
                    m_buffer.append(INDENT);
            m_buffer.append(c);
        }
        return this;
    }

    /** Appends the text as a comment line of its own. */
    public CodegenRequest addCommentLine(String sComment)
    {
        if (m_buffer.length() > 0 && m_buffer.charAt(m_buffer.length() - 1) != '\n')
            m_buffer.append('\n');
        return addSourceCode("/* " + sComment + " */\n");
    }

    public CodegenRequest indent()
    {
        m_iIndent++;
        return this;
    }

    public CodegenRequest unIndent()
    {
        if (m_iIndent > 0)
            m_iIndent--;
        return this;
    }

    /** Objects (libraries) whose code was generated once in this request. */
    public void addObjectToCache(Object obj)
    {
        m_cache.add(obj);
    }

    public boolean isObjectInCache(Object obj)
    {
        return m_cache.contains(obj);
    }

    public void removeObjectFromCache(Object obj)
    {
        m_cache.remove(obj);
    }

    /** Whether errors are reported to the user (true) or only the code is wanted. */
    public boolean isThrowingExceptions()
    {
        return m_bThrowingExceptions;
    }
}
