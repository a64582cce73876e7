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
    private final String m_sSearch;
    private int m_iPos;

    private MdSearch( String sSearch)
    {
        m_sSearch = sSearch;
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
        if (search.m_iPos < search.m_sSearch.length())
            throw search.error( "unexpected text");
        return b;
    }

    private MdException error( String sWhat)
    {
        return new MdException( "Bad search expression (" + sWhat + " at " + m_iPos + "): " + m_sSearch);
    }

    private void skip()
    {
        while (m_iPos < m_sSearch.length() && Character.isWhitespace( m_sSearch.charAt( m_iPos)))
            m_iPos++;
    }

    private char peek()
    {
        return m_iPos < m_sSearch.length() ? m_sSearch.charAt( m_iPos) : 0;
    }

    private String name() throws MdException
    {
        skip();
        int iStart = m_iPos;
        if (peek() == '*')
        {
            m_iPos++;
            return "*";
        }
        while (m_iPos < m_sSearch.length() && (Character.isLetterOrDigit( m_sSearch.charAt( m_iPos)) || m_sSearch.charAt( m_iPos) == '_'))
            m_iPos++;
        if (iStart == m_iPos)
            throw error( "name expected");
        return m_sSearch.substring( iStart, m_iPos);
    }

    private boolean keyword( String sWord)
    {
        skip();
        if (m_sSearch.regionMatches( true, m_iPos, sWord, 0, sWord.length())
            && (m_iPos + sWord.length() >= m_sSearch.length() || !Character.isLetterOrDigit( m_sSearch.charAt( m_iPos + sWord.length()))))
        {
            m_iPos += sWord.length();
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
            m_iPos++;
            boolean bPred = expr( rec, repos);
            skip();
            if (peek() != ']')
                throw error( "] expected");
            m_iPos++;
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
            m_iPos++;
            boolean b = expr( rec, repos);
            skip();
            if (peek() != ')')
                throw error( ") expected");
            m_iPos++;
            return b;
        }
        if (peek() == '@')
        {
            m_iPos++;
            String sAttr = name();
            skip();
            if (peek() != '=')
                throw error( "= expected");
            m_iPos++;
            skip();
            char quote = peek();
            if (quote != '\'' && quote != '"')
                throw error( "quoted value expected");
            int iEnd = m_sSearch.indexOf( quote, m_iPos + 1);
            if (iEnd < 0)
                throw error( "unclosed value");
            String sValue = m_sSearch.substring( m_iPos + 1, iEnd);
            m_iPos = iEnd + 1;
            return rec != null && sValue.equals( attribute( rec, sAttr));
        }
        // Assoc/Step: some associated object meets the step. The step is read once per object,
        // so the position is reset for each and left after the step.
        String sAssoc = name();
        skip();
        if (peek() != '/')
            throw error( "/ expected");
        m_iPos++;
        int iStep = m_iPos;
        List ids = rec == null ? null : (List) rec.assocs.get( MdObject.listName( sAssoc));
        boolean b = false;
        if (ids != null)
        {
            for (Iterator it = ids.iterator(); it.hasNext();)
            {
                m_iPos = iStep;
                b = step( repos.get( (String) it.next()), repos) || b;
            }
        }
        if (ids == null || ids.isEmpty())
        {
            m_iPos = iStep;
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
