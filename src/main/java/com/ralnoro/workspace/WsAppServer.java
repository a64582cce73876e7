package com.ralnoro.workspace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import com.ralnoro.iom.SASIOMDefs.GenericError;

/**
 * The SAS application server a job runs on and whose files the designer reads and writes.
 * Stand-in: the server's file system is this machine's, so the files are read and written here.
 */
public class WsAppServer
{
    /** The FILENAME access method (device) of files on a Hadoop server. */
    public static final String FILE_ACCESS_METHOD_HADOOP = "hadoop";

    /** The application defaults key naming the default application server. */
    private static final String DEFAULT_APP_SERVER_KEY = "Workspace.DefaultAppServer";

    /** The id of the server that stands for this machine when no default server is set. */
    private static final String LOCAL_SERVER_ID = "localhost";

    /** The line number of the next log line (numbers go on across submits, as in a SAS session). */
    private static int s_iLogLine = 1;

    private final String m_sServerID;
    private boolean m_bOpen;

    private WsAppServer( String serverID)
    {
        m_sServerID = serverID;
    }

    /**
     * Creates the application server object for the server with the given metadata id; open()
     * connects it.
     */
    public static WsAppServer createAppServer( String serverID) throws WsAppServerFailException
    {
        if (serverID == null || serverID.length() == 0)
            throw new WsAppServerFailException( "No application server given.");
        return new WsAppServer( serverID);
    }

    /**
     * The metadata id of the default application server, as the application defaults name it,
     * or null when none is set.
     */
    public static String getDefaultAppServerFQID()
    {
        WorkspaceFile defaults = Workspace.getWorkspace().getAppDefaultsFile();
        return defaults == null ? null : defaults.getPropertyString( DEFAULT_APP_SERVER_KEY);
    }

    /** Names the default application server in the application defaults (when there are any). */
    public static void setDefaultAppServerFQID( String sFQID)
    {
        WorkspaceFile defaults = Workspace.getWorkspace().getAppDefaultsFile();
        if (defaults != null)
            defaults.setPropertyString( DEFAULT_APP_SERVER_KEY, sFQID);
    }

    public String getServerID()
    {
        return m_sServerID;
    }

    public void open() throws WsAppServerFailException
    {
        m_bOpen = true;
    }

    public void dispose()
    {
        m_bOpen = false;
    }

    /**
     * Splits a file name on the server into its directory (element 0, without the last
     * separator; empty when there is none) and its short name (element 1).
     */
    public String[] getSplitFileName( String fileName) throws GenericError, WsAppServerFailException
    {
        checkOpen();
        int i = Math.max( fileName.lastIndexOf( '/'), fileName.lastIndexOf( '\\'));
        if (i < 0)
            return new String[] { "", fileName };
        return new String[] { fileName.substring( 0, i), fileName.substring( i + 1) };
    }

    public boolean doesFileExist( String fileName) throws GenericError, WsAppServerFailException
    {
        checkOpen();
        return new File( fileName).isFile();
    }

    /** Reads the whole text file. */
    public String readFile( String fileName) throws GenericError, WsAppServerFailException
    {
        checkOpen();
        try
        {
            Reader in = new InputStreamReader( new FileInputStream( fileName), "UTF-8");
            try
            {
                StringBuilder text = new StringBuilder();
                char[] buf = new char[8192];
                for (int n; (n = in.read( buf)) > 0;)
                    text.append( buf, 0, n);
                return text.toString();
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException ex)
        {
            throw new WsAppServerFailException( "Cannot read " + fileName + ": " + ex.getMessage(), ex);
        }
    }

    /** Writes the text as the whole file, replacing what it held. */
    public void writeFile( String text, String fileName) throws GenericError, WsAppServerFailException
    {
        checkOpen();
        try
        {
            Writer out = new OutputStreamWriter( new FileOutputStream( fileName), "UTF-8");
            try
            {
                out.write( text);
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException ex)
        {
            throw new WsAppServerFailException( "Cannot write " + fileName + ": " + ex.getMessage(), ex);
        }
    }

    private void checkOpen() throws WsAppServerFailException
    {
        if (!m_bOpen)
            throw new WsAppServerFailException( "The application server " + m_sServerID + " is not open.");
    }

    /**
     * The default application server (the one the application defaults name, else this
     * machine's), opened.
     */
    public static WsAppServer createDefaultAppServer() throws WsAppServerFailException
    {
        return createDefaultAppServer( true);
    }

    /** The default application server, opened when bOpen is true. */
    public static WsAppServer createDefaultAppServer( boolean bOpen) throws WsAppServerFailException
    {
        String sID = getDefaultAppServerFQID();
        WsAppServer server = new WsAppServer( sID != null && sID.length() > 0 ? sID : LOCAL_SERVER_ID);
        if (bOpen)
            server.open();
        return server;
    }

    public boolean isOpen()
    {
        return m_bOpen;
    }

    public void close()
    {
        dispose();
    }

    /** The metadata id of the server. */
    public String getServerFQID()
    {
        return m_sServerID;
    }

    /**
     * The server's operating system as the server names it: "WIN" for Windows, else the
     * system's name in capitals (the stand-in server is this machine).
     */
    public String getOperatingSystem()
    {
        String sOS = System.getProperty( "os.name", "");
        return sOS.toUpperCase().startsWith( "WINDOWS") ? "WIN" : sOS.toUpperCase();
    }

    /** The directory holding the file or directory, or "" at the top. */
    public String getParentDirectory( String sPath) throws GenericError, WsAppServerFailException
    {
        return getSplitFileName( sPath)[0];
    }

    /**
     * Runs the code on the server and returns its log. The stand-in server has no SAS system:
     * the log lists the submitted lines, numbered as a SAS log numbers them, and notes that the
     * code was received; nothing is run.
     */
    public String submitSASCode( String sCode) throws WsAppServerCodeException, WsAppServerFailException
    {
        checkOpen();
        StringBuilder log = new StringBuilder();
        String[] aLines = sCode.split( "\\r?\\n", -1);
        for (int i = 0; i < aLines.length; i++)
            log.append( s_iLogLine++).append( "  ").append( aLines[i]).append( '\n');
        log.append( "NOTE: The code was received by ").append( m_sServerID).append( ".\n");
        return log.toString();
    }

    /**
     * Lets the user choose a file on the server (the stand-in server's files are this machine's),
     * starting at the path, offering the file types (description -> extension, "*" for all;
     * null: all files). Returns the chosen path, or null when the user cancels.
     */
    public String promptForFilename( String sTitle, String sPath, java.util.LinkedHashMap mapFileTypes)
        throws WsAppServerFailException
    {
        checkOpen();
        javax.swing.JFileChooser dlg = createChooser( sTitle, sPath);
        if (mapFileTypes != null)
        {
            dlg.setAcceptAllFileFilterUsed( false);
            for (java.util.Iterator it = mapFileTypes.entrySet().iterator(); it.hasNext();)
            {
                java.util.Map.Entry e = (java.util.Map.Entry) it.next();
                String sExt = String.valueOf( e.getValue());
                if ("*".equals( sExt))
                    dlg.addChoosableFileFilter( dlg.getAcceptAllFileFilter());
                else
                    dlg.addChoosableFileFilter( new javax.swing.filechooser.FileNameExtensionFilter( String.valueOf( e.getKey()), sExt));
            }
        }
        return dlg.showOpenDialog( null) == javax.swing.JFileChooser.APPROVE_OPTION ? dlg.getSelectedFile().getPath() : null;
    }

    /** Lets the user choose a directory on the server; null when the user cancels. */
    public String promptForDirectory( String sTitle, String sPath, java.util.LinkedHashMap mapUnused)
        throws WsAppServerFailException
    {
        checkOpen();
        javax.swing.JFileChooser dlg = createChooser( sTitle, sPath);
        dlg.setFileSelectionMode( javax.swing.JFileChooser.DIRECTORIES_ONLY);
        return dlg.showOpenDialog( null) == javax.swing.JFileChooser.APPROVE_OPTION ? dlg.getSelectedFile().getPath() : null;
    }

    private static javax.swing.JFileChooser createChooser( String sTitle, String sPath)
    {
        javax.swing.JFileChooser dlg = new javax.swing.JFileChooser();
        dlg.setDialogTitle( sTitle);
        if (sPath != null && sPath.length() > 0)
        {
            File f = new File( sPath);
            if (f.isDirectory())
                dlg.setCurrentDirectory( f);
            else
                dlg.setSelectedFile( f);
        }
        return dlg;
    }

    /**
     * The repository's ServerContext object of this server, or null when the server is not a
     * repository object (the local stand-in server) or cannot be read.
     */
    public com.ralnoro.metadata.remote.ServerContext getServerContext()
    {
        if (m_sServerID.indexOf( '.') < 0)
            return null;
        try
        {
            com.ralnoro.metadata.remote.MdObjectStore store = Workspace.getMdFactory().createObjectStore();
            return (com.ralnoro.metadata.remote.ServerContext) Workspace.getMdFactory().createComplexMetadataObject(
                store, "", "ServerContext", m_sServerID);
        }
        catch (java.rmi.RemoteException ex)
        {
            Workspace.handleRemoteException( ex);
            return null;
        }
    }

    /** The settings of the database that stands in for the server's tables (see AppServerSQL.properties). */
    private static final String SQL_SETTINGS = "/com/ralnoro/workspace/AppServerSQL.properties";

    /** The SQL connections opened on this server, by the id openAssignedSQLConnection gave them. */
    private final java.util.Map m_mapSQLConnections = new java.util.HashMap();

    /** The librefs assigned on this server (libref in capitals -> library). */
    private final java.util.Map m_mapLibrefs = new java.util.HashMap();

    /**
     * Assigns the library's libref on the server. Stand-in: the server's tables are the stand-in
     * database's, a libref naming its schema, so the assignment is only recorded.
     */
    public void assignLibref( com.ralnoro.metadata.remote.SASLibrary library) throws WsAppServerFailException, WsAppServerLibraryException
    {
        checkOpen();
        try
        {
            m_mapLibrefs.put( library.getLibref().toUpperCase(), library);
        }
        catch (Exception ex)
        {
            throw new WsAppServerLibraryException( "The libref of " + library + " could not be read.");
        }
    }

    /**
     * Opens an SQL connection to the server's tables and returns its id. Stand-in: a JDBC
     * connection to the database AppServerSQL.properties names (a system property
     * ralnoro.appserver.sql.url overrides its url); the driver options of the server's own SQL
     * driver in the given properties have no meaning there and are left out.
     */
    public String openAssignedSQLConnection( java.util.Properties connProps) throws WsAppServerFailException
    {
        checkOpen();
        java.util.Properties settings = new java.util.Properties();
        try
        {
            java.io.InputStream in = WsAppServer.class.getResourceAsStream( SQL_SETTINGS);
            if (in != null)
            {
                try
                {
                    settings.load( in);
                }
                finally
                {
                    in.close();
                }
            }
            java.util.Properties props = new java.util.Properties();
            props.setProperty( "user", settings.getProperty( "user", ""));
            props.setProperty( "password", settings.getProperty( "password", ""));
            // the result sets of view data are read in blocks of this many rows
            props.setProperty( "defaultRowFetchSize", settings.getProperty( "fetchSize", "100"));
            java.sql.Connection conn = java.sql.DriverManager.getConnection(
                System.getProperty( "ralnoro.appserver.sql.url", settings.getProperty( "url")), props);
            String sID = "SQL" + (m_mapSQLConnections.size() + 1) + "@" + System.identityHashCode( conn);
            m_mapSQLConnections.put( sID, conn);
            return sID;
        }
        catch (IOException ex)
        {
            throw new WsAppServerFailException( "The SQL settings of the server could not be read.", ex);
        }
        catch (java.sql.SQLException ex)
        {
            throw new WsAppServerFailException( "No SQL connection to " + m_sServerID + ": " + ex.getMessage(), ex);
        }
    }

    /** The SQL connection with the id, or null when there is none (or it was closed). */
    public java.sql.Connection getAssignedSQLConnection( String sID)
    {
        return sID == null ? null : (java.sql.Connection) m_mapSQLConnections.get( sID);
    }

    /** Closes the SQL connection with the id (nothing when there is none). */
    public void closeAssignedSQLConnection( String sID)
    {
        java.sql.Connection conn = sID == null ? null : (java.sql.Connection) m_mapSQLConnections.remove( sID);
        if (conn != null)
        {
            try
            {
                conn.close();
            }
            catch (java.sql.SQLException ex)
            {
                Workspace.getDefaultLogger().warn( "Closing the SQL connection " + sID + ": " + ex.getMessage());
            }
        }
    }

    /**
     * Whether the table is in the library. Stand-in: whether the stand-in database's schema of the
     * libref holds the table (names not quoted are compared in the database's lower case).
     */
    public boolean doesTableExist( String sLibref, String sTable, boolean bQuoted) throws WsAppServerFailException
    {
        String sID = openAssignedSQLConnection( new java.util.Properties());
        try
        {
            java.sql.ResultSet rs = getAssignedSQLConnection( sID).getMetaData().getTables(
                null, sLibref.toLowerCase(), bQuoted ? sTable : sTable.toLowerCase(), null);
            try
            {
                return rs.next();
            }
            finally
            {
                rs.close();
            }
        }
        catch (java.sql.SQLException ex)
        {
            throw new WsAppServerFailException( ex.getMessage(), ex);
        }
        finally
        {
            closeAssignedSQLConnection( sID);
        }
    }

    /**
     * Runs the query on the server and returns its rows. Stand-in: the query runs on the
     * stand-in database (see openAssignedSQLConnection); the rows are read into memory, so the
     * result stays readable after the connection is closed.
     */
    public com.ralnoro.rio.MVAResultSet submitSQLStatement( String sSQL) throws java.sql.SQLException, WsAppServerFailException
    {
        String sID = openAssignedSQLConnection( new java.util.Properties());
        try
        {
            java.sql.Statement st = getAssignedSQLConnection( sID).createStatement();
            try
            {
                javax.sql.rowset.CachedRowSet rows = javax.sql.rowset.RowSetProvider.newFactory().createCachedRowSet();
                rows.populate( st.executeQuery( sSQL));
                return new com.ralnoro.rio.MVAResultSet( rows);
            }
            finally
            {
                st.close();
            }
        }
        finally
        {
            closeAssignedSQLConnection( sID);
        }
    }

    /** The full path of the file in the folder on the server ("" folder: the name alone). */
    public String getFileFullPath( String sFolder, String sFileName)
    {
        if (sFolder == null || sFolder.length() == 0)
            return sFileName;
        return sFolder.endsWith( File.separator) ? sFolder + sFileName : sFolder + File.separator + sFileName;
    }

    /**
     * The logical server (server context) with the metadata id, as the metadata server the user
     * signed in to serves it; null when there is no such server (or no id).
     */
    public static com.ralnoro.services.information.metadata.ServerContextInterface findAppServer( String sID)
    {
        if (sID == null || sID.length() == 0)
            return null;
        try
        {
            Object o = Workspace.getWorkspace().getUserContext().getAuthServer().fetch( sID + "/ServerContext", false);
            return o instanceof com.ralnoro.services.information.metadata.ServerContextInterface
                ? (com.ralnoro.services.information.metadata.ServerContextInterface) o : null;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /** The application server of the logical server (repository ServerContext); open() connects it. */
    public static WsAppServer createAppServer( com.ralnoro.metadata.remote.ServerContext server)
        throws WsAppServerFailException, java.rmi.RemoteException
    {
        return createAppServer( server.getFQID());
    }
}
