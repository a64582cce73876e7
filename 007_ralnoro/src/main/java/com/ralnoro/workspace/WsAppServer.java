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
}
