/*
 * Stand-in for the platform's XMLSELECT search: the Search expression of a metadata query, tested
 * on repository records. The forms callers use:
 *   Type[@Attr='value']                 an object of the type (or a subtype; * for any type)
 *   [@A='x' and @B='y'] / [... or ...]  attribute tests (names ignore case; @Id is the id; unset is '')
 *   [Assoc/Type[...]]                   some object of association Assoc meets the inner test
 *   @Attr='value'                       a bare test on the object itself
 * Several [..] after one step must all hold.
 */
package com.ralnoro.metadata.remote;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class MdSearch
{
    private final String m_s;
    private int m_i;

    private MdSearch( String s)
    {
        m_s = s;
    }

    /** True when the record meets the search (an empty or null search is met by all). */
    static boolean matches( String sSearch, MdRepository.Record rec, MdRepository repos) throws MdException
    {
        if (sSearch == null || sSearch.trim().length() == 0)
            return true;
        MdSearch search = new MdSearch( sSearch);
        search.skip();
        boolean b;
        if (search.peek() == '@')
            b = search.expr( rec, repos);
        else
            b = search.step( rec, repos);
        search.skip();
        if (search.m_i < search.m_s.length())
            throw search.error( "unexpected text");
        return b;
    }

    private MdException error( String sWhat)
    {
        return new MdException( "Bad search expression (" + sWhat + " at " + m_i + "): " + m_s);
    }

    private void skip()
    {
        while (m_i < m_s.length() && Character.isWhitespace( m_s.charAt( m_i)))
            m_i++;
    }

    private char peek()
    {
        return m_i < m_s.length() ? m_s.charAt( m_i) : 0;
    }

    private String name() throws MdException
    {
        skip();
        int iStart = m_i;
        if (peek() == '*')
        {
            m_i++;
            return "*";
        }
        while (m_i < m_s.length() && (Character.isLetterOrDigit( m_s.charAt( m_i)) || m_s.charAt( m_i) == '_'))
            m_i++;
        if (iStart == m_i)
            throw error( "name expected");
        return m_s.substring( iStart, m_i);
    }

    private boolean keyword( String sWord)
    {
        skip();
        if (m_s.regionMatches( true, m_i, sWord, 0, sWord.length())
            && (m_i + sWord.length() >= m_s.length() || !Character.isLetterOrDigit( m_s.charAt( m_i + sWord.length()))))
        {
            m_i += sWord.length();
            return true;
        }
        return false;
    }

    /** Type[..][..]: every part is read, even after a failed test. */
    private boolean step( MdRepository.Record rec, MdRepository repos) throws MdException
    {
        skip();
        boolean b = true;
        if (peek() != '[')
        {
            String sType = name();
            b = rec != null && ("*".equals( sType) || MdObject.isOfType( rec.type, sType));
        }
        skip();
        while (peek() == '[')
        {
            m_i++;
            boolean bPred = expr( rec, repos);
            skip();
            if (peek() != ']')
                throw error( "] expected");
            m_i++;
            b = b && bPred;
            skip();
        }
        return b;
    }

    private boolean expr( MdRepository.Record rec, MdRepository repos) throws MdException
    {
        boolean b = andExpr( rec, repos);
        while (keyword( "or"))
            b = andExpr( rec, repos) || b;
        return b;
    }

    private boolean andExpr( MdRepository.Record rec, MdRepository repos) throws MdException
    {
        boolean b = term( rec, repos);
        while (keyword( "and"))
            b = term( rec, repos) && b;
        return b;
    }

    private boolean term( MdRepository.Record rec, MdRepository repos) throws MdException
    {
        skip();
        if (peek() == '(')
        {
            m_i++;
            boolean b = expr( rec, repos);
            skip();
            if (peek() != ')')
                throw error( ") expected");
            m_i++;
            return b;
        }
        if (peek() == '@')
        {
            m_i++;
            String sAttr = name();
            skip();
            if (peek() != '=')
                throw error( "= expected");
            m_i++;
            skip();
            char quote = peek();
            if (quote != '\'' && quote != '"')
                throw error( "quoted value expected");
            int iEnd = m_s.indexOf( quote, m_i + 1);
            if (iEnd < 0)
                throw error( "unclosed value");
            String sValue = m_s.substring( m_i + 1, iEnd);
            m_i = iEnd + 1;
            return rec != null && sValue.equals( attribute( rec, sAttr));
        }
        // Assoc/Step: some associated object meets the step. The step is read once per object,
        // so the position is reset for each and left after the step.
        String sAssoc = name();
        skip();
        if (peek() != '/')
            throw error( "/ expected");
        m_i++;
        int iStep = m_i;
        List ids = rec == null ? null : (List) rec.assocs.get( MdObject.listName( sAssoc));
        boolean b = false;
        if (ids != null)
        {
            for (Iterator it = ids.iterator(); it.hasNext();)
            {
                m_i = iStep;
                b = step( repos.get( (String) it.next()), repos) || b;
            }
        }
        if (ids == null || ids.isEmpty())
        {
            m_i = iStep;
            step( null, repos);
        }
        return b;
    }

    private static String attribute( MdRepository.Record rec, String sAttr)
    {
        if ("Id".equalsIgnoreCase( sAttr))
            return rec.id;
        for (Iterator it = rec.attrs.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            if (sAttr.equalsIgnoreCase( (String) e.getKey()))
                return (String) e.getValue();
        }
        // an attribute never set reads as empty
        return "";
    }
}
