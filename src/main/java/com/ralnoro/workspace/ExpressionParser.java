package com.ralnoro.workspace;

import java.rmi.RemoteException;
import java.util.List;

import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.MdException;

/**
 * Stores expressions that name columns so that they follow the columns: tokenizing replaces each
 * column name in the text by a token holding the column's metadata id, detokenizing puts the
 * columns' current names back.
 */
public class ExpressionParser
{
    private static final String TOKEN_START = "#$#Column:";
    private static final String TOKEN_END = "#$#";

    /**
     * Replaces the names of the given columns in the expression by column tokens. Quoted strings
     * are left alone, except name literals ("name"n), which are matched when nameLiterals is set.
     * Names compare exactly when caseSensitive is set, else ignoring case.
     */
    public static String tokenizeString( String text, List columns, AbstractTransformation owner,
        boolean caseSensitive, boolean nameLiterals) throws MdException, RemoteException
    {
        StringBuffer result = new StringBuffer( text.length());
        int i = 0;
        int n = text.length();
        while (i < n)
        {
            char c = text.charAt( i);
            if (c == '\'' || c == '"')
            {
                int end = text.indexOf( c, i + 1);
                while (end > 0 && end + 1 < n && text.charAt( end + 1) == c)
                    end = text.indexOf( c, end + 2);
                if (end < 0)
                {
                    result.append( text.substring( i));
                    break;
                }
                boolean literal = end + 1 < n && Character.toLowerCase( text.charAt( end + 1)) == 'n'
                    && (end + 2 >= n || !Character.isJavaIdentifierPart( text.charAt( end + 2)));
                Column column = literal && nameLiterals
                    ? findColumn( columns, text.substring( i + 1, end).replace( "" + c + c, "" + c), caseSensitive)
                    : null;
                if (column != null)
                {
                    result.append( TOKEN_START).append( column.getFQID()).append( TOKEN_END);
                    i = end + 2;
                }
                else
                {
                    result.append( text.substring( i, literal ? end + 2 : end + 1));
                    i = literal ? end + 2 : end + 1;
                }
            }
            else if (Character.isLetter( c) || c == '_')
            {
                int end = i + 1;
                while (end < n && (Character.isLetterOrDigit( text.charAt( end)) || text.charAt( end) == '_'))
                    end++;
                String word = text.substring( i, end);
                Column column = (i > 0 && text.charAt( i - 1) == '.') ? null : findColumn( columns, word, caseSensitive);
                if (column != null)
                    result.append( TOKEN_START).append( column.getFQID()).append( TOKEN_END);
                else
                    result.append( word);
                i = end;
            }
            else
            {
                result.append( c);
                i++;
            }
        }
        return result.toString();
    }

    /**
     * Puts the current names of the columns back for the tokens of a stored expression, as name
     * literals ("name"n) when quoted is set. A token whose column cannot be read stays as it is.
     */
    public static String detokenizeString( String stored, AbstractTransformation owner, boolean quoted)
        throws MdException, RemoteException
    {
        if (stored == null)
            return "";
        StringBuffer result = new StringBuffer( stored.length());
        int i = 0;
        while (true)
        {
            int start = stored.indexOf( TOKEN_START, i);
            int end = start < 0 ? -1 : stored.indexOf( TOKEN_END, start + TOKEN_START.length());
            if (end < 0)
            {
                result.append( stored.substring( i));
                break;
            }
            result.append( stored.substring( i, start));
            String fqid = stored.substring( start + TOKEN_START.length(), end);
            Column column = (Column) Workspace.getMdFactory().createComplexMetadataObject(
                owner.getObjectStore(), null, "Column", fqid);
            String name = column == null ? null : column.getSASColumnName();
            if (name == null || name.length() == 0)
                result.append( stored.substring( start, end + TOKEN_END.length()));
            else if (quoted)
                result.append( DBMSNamesUtil.getQuotedString( name, false));
            else
                result.append( name);
            i = end + TOKEN_END.length();
        }
        return result.toString();
    }

    private static Column findColumn( List columns, String name, boolean caseSensitive)
        throws MdException, RemoteException
    {
        for (int i = 0; i < columns.size(); i++)
        {
            Column column = (Column) columns.get( i);
            String columnName = column.getSASColumnName();
            if (caseSensitive ? name.equals( columnName) : name.equalsIgnoreCase( columnName))
                return column;
        }
        return null;
    }
}
