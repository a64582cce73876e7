package com.ralnoro.workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import com.ralnoro.metadata.remote.DatabaseSchema;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.metadata.remote.SASLibrary;

/**
 * Builds a library's LIBNAME statement and connection options from its metadata.
 */
public class LibraryUtil
{
    /** The application defaults key: logins come from authentication domains, not from code. */
    private static final String AUTH_DOMAIN_KEY = "Workspace.UseAuthDomainForPasswords";

    /**
     * Whether the application takes passwords from authentication domains, so generated code
     * writes no user and password.
     */
    public static boolean isApplicationUsingAuthDomainForPasswords()
    {
        WorkspaceFile defaults = Workspace.getWorkspace().getAppDefaultsFile();
        return defaults != null && defaults.getPropertyBoolean( AUTH_DOMAIN_KEY, false);
    }

    public static String getAccessPath( SASLibrary library) throws RemoteException, MdException
    {
        return getAccessPath( library, true);
    }

    /**
     * The LIBNAME statement of the library, e.g. <code>libname mylib BASE "/data/mart";</code>
     * or <code>libname mylib db2 user=u SCHEMA=ABC;</code>: the libref and engine, the paths of
     * its directories (or its file: left out when generateFileNameForXML is false), the
     * connection options, the schema and the library's own options.
     */
    public static String getAccessPath( SASLibrary library, boolean generateFileNameForXML)
        throws RemoteException, MdException
    {
        StringBuffer statement = new StringBuffer( "libname ");
        statement.append( library.getLibref()).append( " ").append( library.getEngine());

        List paths = new ArrayList();
        String schema = null;
        List packages = library.getUsingPackages();
        for (int i = 0; i < packages.size(); i++)
        {
            Object pkg = packages.get( i);
            if (pkg instanceof Directory)
                paths.add( ((Directory) pkg).getDirectoryName());
            else if (pkg instanceof File)
            {
                if (generateFileNameForXML)
                    paths.add( ((File) pkg).getFileName());
            }
            else if (pkg instanceof DatabaseSchema && schema == null)
                schema = ((DatabaseSchema) pkg).getSchemaName();
        }
        if (paths.size() == 1)
            statement.append( " \"").append( paths.get( 0)).append( "\"");
        else if (paths.size() > 1)
        {
            statement.append( " (");
            for (int i = 0; i < paths.size(); i++)
                statement.append( i == 0 ? "\"" : " \"").append( paths.get( i)).append( "\"");
            statement.append( ")");
        }

        appendOptions( statement, getConnectionOptions( library));
        if (schema != null && schema.length() > 0)
            statement.append( " SCHEMA=").append( schema);
        appendOptions( statement, getOptions( library.getProperties()));
        statement.append( ";");
        return statement.toString();
    }

    /**
     * The options of the library's connection (user, password, data source ...), as
     * NAME=value pairs separated by spaces; "" when the library has no connection.
     */
    public static String getConnectionOptions( SASLibrary library) throws RemoteException, MdException
    {
        SASClientConnection connection = library.getLibraryConnection();
        if (connection == null)
            return "";
        return getOptions( connection.getProperties());
    }

    private static String getOptions( List properties) throws RemoteException, MdException
    {
        StringBuffer options = new StringBuffer();
        for (int i = 0; i < properties.size(); i++)
        {
            Property property = (Property) properties.get( i);
            String value = property.getDefaultValue();
            if (value == null || value.length() == 0)
                continue;
            if (options.length() > 0)
                options.append( " ");
            if (property.getUseValueOnly() == 1)
                options.append( value);
            else
            {
                String delimiter = property.getDelimiter();
                options.append( property.getPropertyName())
                       .append( delimiter == null || delimiter.length() == 0 ? "=" : delimiter)
                       .append( value);
            }
        }
        return options.toString();
    }

    private static void appendOptions( StringBuffer statement, String options)
    {
        if (options.length() > 0)
            statement.append( " ").append( options);
    }
}
