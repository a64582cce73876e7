/*
 * Stand-in for the platform's JDBC driver of the SAS data server, over the database that stands in for
 * that server: the URL jdbc:ralnoro:dataserver:<that database's URL without "jdbc:"> connects to it, and
 * the SQL of each statement goes on with SAS's missing value "." as NULL (an empty value, as the server
 * takes it) where it stands as an item of a value list, e.g. VALUES( 1,.,2).
 */
package com.ralnoro.rio;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataServerDriver implements Driver
{
    private static final String URL_PREFIX = "jdbc:ralnoro:dataserver:";

    /** A quoted string (left as it is), or a "." standing alone as an item of a value list. */
    private static final Pattern MISSING_VALUE = Pattern.compile( "'(?:[^']|'')*'|([(,]\\s*)\\.(?=\\s*[,)])");

    static
    {
        try
        {
            DriverManager.registerDriver( new DataServerDriver());
        }
        catch (SQLException ex)
        {
            throw new ExceptionInInitializerError( ex);
        }
    }

    public Connection connect( String url, Properties info) throws SQLException
    {
        if (!acceptsURL( url))
            return null;
        return (Connection) wrap( DriverManager.getConnection( "jdbc:" + url.substring( URL_PREFIX.length()), info),
            Connection.class);
    }

    /** The connection or statement, whose new statements and SQL go through toServerSQL. */
    private static Object wrap( final Object target, Class type)
    {
        return Proxy.newProxyInstance( DataServerDriver.class.getClassLoader(), new Class[] { type }, new InvocationHandler()
        {
            public Object invoke( Object proxy, Method method, Object[] args) throws Throwable
            {
                if (target instanceof Statement && args != null && args.length > 0 && args[0] instanceof String)
                    args[0] = toServerSQL( (String) args[0]);
                try
                {
                    Object result = method.invoke( target, args);
                    return method.getReturnType() == Statement.class ? wrap( result, Statement.class) : result;
                }
                catch (InvocationTargetException ex)
                {
                    throw ex.getCause();
                }
            }
        });
    }

    /** The SQL with each missing value "." of a value list as NULL; quoted strings stay as they are. */
    private static String toServerSQL( String sql)
    {
        Matcher matcher = MISSING_VALUE.matcher( sql);
        StringBuffer serverSQL = new StringBuffer();
        while (matcher.find())
            matcher.appendReplacement( serverSQL, matcher.group( 1) != null ? "$1NULL" : "$0");
        matcher.appendTail( serverSQL);
        return serverSQL.toString();
    }

    public boolean acceptsURL( String url)
    {
        return url != null && url.startsWith( URL_PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo( String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
