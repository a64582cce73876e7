/*
 * Stand-in for the platform's batch driver: the base of command-line tools that work on the
 * metadata repository. It parses the command line (the subclass sets _options; the connection,
 * help and debug options are added here), opens the repository (the file the -repository option
 * or the setting "ralnoro.metadata.repository" names), the metadata server over it and a session,
 * and names the tool's log file (<log dir>/<prefix>_<yyyyMMdd_HHmmss>.log).
 */
package com.ralnoro.metadata.logical.batch;

import com.ralnoro.metadata.logical.LogicalTypeException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.logging.LoggerInterface;
import com.ralnoro.services.session.SessionContext;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.workspace.WorkspaceFile;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public abstract class BatchDriver
{
    /** Return code bit: the setup failed. */
    public static final int RC_SETUP_FAILED = 8;

    protected String _logFilePrefix = "BatchDriver";
    protected String _logContextName = "com.ralnoro.metadata.logical.batch";
    protected String _logFileName;

    /** The command line options; the subclass sets them before calling parse. */
    protected Options _options;
    protected CommandLine _commandLine;
    protected boolean _help;
    protected boolean _debug;

    protected String _host = "localhost";
    protected int _port;
    protected String _user = System.getProperty( "user.name");
    protected String _password;
    protected String _repositoryFile;
    protected String _logDirectory;

    protected SessionContextInterface _session;
    protected ServerInterface _server;
    protected MdFactory _factory;
    protected SecurityContext _securityContext = new SecurityContext( null);

    private int _returnCode;

    /** The settings of the signed-in tool: its workspace (profile) file, when one was named. */
    public static class SecurityContext
    {
        private final WorkspaceFile m_workspaceFile;

        public SecurityContext( WorkspaceFile workspaceFile)
        {
            m_workspaceFile = workspaceFile;
        }

        public WorkspaceFile getWorkspaceFile()
        {
            return m_workspaceFile;
        }
    }

    protected BatchDriver()
    {
    }

    /** The metadata server's host and port (numeric). */
    public void setConnection( String host, String port)
    {
        _host = host;
        _port = Integer.parseInt( port.trim());
    }

    public void setCredential( String user, String password)
    {
        _user = user;
        _password = password;
    }

    /** Works within an existing session: its server and repository. */
    public void setConnection( SessionContextInterface session) throws ServiceException, RemoteException
    {
        _session = session;
        _server = session.getServer();
        _factory = session.getMdFactory();
        _host = _server.getHost();
        _port = _server.getPort();
    }

    /** The options every batch tool takes, added to the tool's own (a tool's option of the same name stays). */
    public static void addDriverOptions( Options options)
    {
        String[][] driverOptions = {
            { "help", "", "Show this help" },
            { "debug", "", "Write debug messages to the log" },
            { "host", "host", "Host of the metadata server" },
            { "port", "port", "Port of the metadata server" },
            { "user", "user", "User name" },
            { "password", "password", "Password" },
            { "repository", "file", "Metadata repository file (else the ralnoro.metadata.repository setting)" },
            { "profile", "file", "Workspace (profile) file" },
            { "log", "directory", "Directory of the log file (else the working directory)" },
        };
        for (int i = 0; i < driverOptions.length; i++)
        {
            if (options.hasOption( driverOptions[i][0]))
                continue;
            Option option = new Option( driverOptions[i][0], driverOptions[i][1].length() > 0, driverOptions[i][2]);
            if (option.hasArg())
                option.setArgName( driverOptions[i][1]);
            options.addOption( option);
        }
    }

    /**
     * Parses the arguments with _options (plus the driver's options) into _commandLine. An
     * option that the tool does not know raises a ParseException.
     */
    protected void parse( String[] args) throws ParseException, MissingOptionException
    {
        if (_options == null)
            _options = new Options();
        addDriverOptions( _options);
        _commandLine = new DefaultParser().parse( _options, args);
        _help = _commandLine.hasOption( "help");
        _debug = _commandLine.hasOption( "debug");
        if (_commandLine.hasOption( "host"))
            _host = _commandLine.getOptionValue( "host");
        if (_commandLine.hasOption( "port"))
        {
            try
            {
                _port = Integer.parseInt( _commandLine.getOptionValue( "port").trim());
            }
            catch (NumberFormatException ex)
            {
                throw new ParseException( "The port must be a number: " + _commandLine.getOptionValue( "port"));
            }
        }
        if (_commandLine.hasOption( "user"))
            _user = _commandLine.getOptionValue( "user");
        if (_commandLine.hasOption( "password"))
            _password = _commandLine.getOptionValue( "password");
        _repositoryFile = _commandLine.getOptionValue( "repository");
        _logDirectory = _commandLine.getOptionValue( "log");
        if (_commandLine.hasOption( "profile"))
        {
            try
            {
                _securityContext = new SecurityContext( new WorkspaceFile( new File( _commandLine.getOptionValue( "profile"))));
            }
            catch (IOException ex)
            {
                throw new ParseException( "Cannot read the profile " + _commandLine.getOptionValue( "profile") + ": "
                    + ex.getMessage());
            }
        }
    }

    /** The options without the excluded ones (by long or short name), for printed help. */
    public static Options getHelpOptions( Options options, String[] exclusions)
    {
        Options help = new Options();
        for (Iterator it = options.getOptions().iterator(); it.hasNext();)
        {
            Option option = (Option) it.next();
            boolean bExcluded = false;
            for (int i = 0; i < exclusions.length && !bExcluded; i++)
                bExcluded = exclusions[i].equals( option.getOpt()) || exclusions[i].equals( option.getLongOpt());
            if (!bExcluded)
                help.addOption( option);
        }
        return help;
    }

    /**
     * Names the log file, opens the repository and the metadata server over it, and a session
     * for the user, unless setConnection(session) gave them.
     */
    public void initialize() throws ServiceException, LogicalTypeException, RemoteException
    {
        String sDir = _logDirectory != null ? _logDirectory : System.getProperty( "user.dir");
        _logFileName = new File( sDir, _logFilePrefix + "_" + new SimpleDateFormat( "yyyyMMdd_HHmmss").format( new Date())
            + ".log").getPath();
        if (_debug)
            Logger.getLogger( _logContextName).setLevel( Level.ALL);
        if (_session != null)
            return;
        try
        {
            _factory = _repositoryFile != null ? new MdFactory( new File( _repositoryFile)) : new MdFactory();
        }
        catch (MdException ex)
        {
            _returnCode |= RC_SETUP_FAILED;
            throw new ServiceException( "Cannot open the metadata repository: " + ex.getMessage(), ex);
        }
        _server = new MetadataServer( _factory, _host, _port);
        _session = new SessionContext( _user, _server, _factory);
    }

    /** Checks that initialize opened the repository and the server. */
    public void validateSetup() throws ServiceException
    {
        if (_factory == null || _server == null || _session == null)
        {
            _returnCode |= RC_SETUP_FAILED;
            throw new ServiceException( "The batch tool is not connected to a metadata repository");
        }
    }

    /** The bits of failures the driver met (0 when none). */
    public int getReturnCode()
    {
        return _returnCode;
    }

    /** The log file, once initialize named it. */
    public String getLogFileName()
    {
        return _logFileName;
    }

    /** The logger of the tool's log context. */
    public LoggerInterface getLogger()
    {
        return new JavaLogger( Logger.getLogger( _logContextName));
    }

    /** A logging-service logger over java.util.logging. */
    private static class JavaLogger implements LoggerInterface
    {
        private final Logger m_logger;

        JavaLogger( Logger logger)
        {
            m_logger = logger;
        }

        private static Level level( int iLevel)
        {
            return iLevel >= ERROR ? Level.SEVERE : iLevel >= WARN ? Level.WARNING : iLevel >= INFO ? Level.INFO : Level.FINE;
        }

        private void log( int iLevel, String message, Throwable throwable)
        {
            m_logger.log( level( iLevel), message, throwable);
        }

        public void debug( String message)
        {
            log( DEBUG, message, null);
        }

        public void debug( String message, Throwable throwable)
        {
            log( DEBUG, message, throwable);
        }

        public void info( String message)
        {
            log( INFO, message, null);
        }

        public void info( String message, Throwable throwable)
        {
            log( INFO, message, throwable);
        }

        public void warn( String message)
        {
            log( WARN, message, null);
        }

        public void warn( String message, Throwable throwable)
        {
            log( WARN, message, throwable);
        }

        public void error( String message)
        {
            log( ERROR, message, null);
        }

        public void error( String message, Throwable throwable)
        {
            log( ERROR, message, throwable);
        }

        public void fatal( String message)
        {
            log( FATAL, message, null);
        }

        public void fatal( String message, Throwable throwable)
        {
            log( FATAL, message, throwable);
        }

        public boolean isDebugEnabled()
        {
            return m_logger.isLoggable( Level.FINE);
        }

        public boolean isInfoEnabled()
        {
            return m_logger.isLoggable( Level.INFO);
        }

        public boolean isLevelEnabled( int iLevel)
        {
            return m_logger.isLoggable( level( iLevel));
        }
    }
}
