package com.ralnoro.workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.DatabaseSchema;
import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.RelationalSchema;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.ServerContext;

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

    /**
     * The library of the table: its table package when that is a library; when it is a
     * database schema, a library using the schema (one deployed on the server first, else the
     * first); null when the table is in no library.
     */
    public static SASLibrary getLibrary( DataTable table, ServerContext server) throws RemoteException, MdException
    {
        RelationalSchema schema = table.getTablePackage();
        if (schema instanceof SASLibrary)
            return (SASLibrary) schema;
        if (!(schema instanceof DatabaseSchema))
            return null;
        return chooseLibrary( sasLibraries( schema.getUsedByPackages()), server);
    }

    /**
     * The library through which the server reaches the library's tables: the library itself
     * unless every server it is deployed on is a SHARE server; then one of the libraries it uses
     * (one deployed on the server, else one with no server, else the first); null when it uses
     * none.
     */
    public static SASLibrary getClientLibrary( SASLibrary library, ServerContext server) throws RemoteException, MdException
    {
        List servers = library.getDeployedComponents();
        if (servers.isEmpty())
            return library;
        for (int i = 0; i < servers.size(); i++)
            if (!"SHARE".equals( ((DeployedComponent) servers.get( i)).getClassIdentifier()))
                return library;
        return chooseLibrary( sasLibraries( library.getUsedByPackages()), server);
    }

    /**
     * The application server on which the library's tables are read interactively, with the
     * library assigned there: the given server when the library is deployed on it or on no
     * server, else (the given one being left to the caller) a new server of the library's first
     * server.
     */
    public static WsAppServer interactiveAccessPath( SASLibrary library, WsAppServer defaultServer)
        throws RemoteException, MdException, WsAppServerFailException, WsAppServerLibraryException
    {
        WsAppServer appServer = defaultServer;
        List servers = library.getDeployedComponents();
        if (!servers.isEmpty() && !isDeployedOn( library, defaultServer.getServerFQID()))
        {
            for (int i = 0; i < servers.size(); i++)
            {
                if (servers.get( i) instanceof ServerContext)
                {
                    appServer = WsAppServer.createAppServer( (ServerContext) servers.get( i));
                    appServer.open();
                    break;
                }
            }
        }
        appServer.assignLibref( library);
        return appServer;
    }

    /** The libraries among the packages. */
    private static List sasLibraries( List packages)
    {
        List libraries = new ArrayList();
        for (int i = 0; i < packages.size(); i++)
            if (packages.get( i) instanceof SASLibrary)
                libraries.add( packages.get( i));
        return libraries;
    }

    private static SASLibrary chooseLibrary( List libraries, ServerContext server) throws RemoteException
    {
        if (libraries.isEmpty())
            return null;
        if (server != null)
            for (int i = 0; i < libraries.size(); i++)
                if (isDeployedOn( (SASLibrary) libraries.get( i), server.getFQID()))
                    return (SASLibrary) libraries.get( i);
        for (int i = 0; i < libraries.size(); i++)
            if (((SASLibrary) libraries.get( i)).getDeployedComponents().isEmpty())
                return (SASLibrary) libraries.get( i);
        return (SASLibrary) libraries.get( 0);
    }

    private static boolean isDeployedOn( SASLibrary library, String sServerID) throws RemoteException
    {
        List servers = library.getDeployedComponents();
        for (int i = 0; i < servers.size(); i++)
            if (((DeployedComponent) servers.get( i)).getFQID().equals( sServerID))
                return true;
        return false;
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
