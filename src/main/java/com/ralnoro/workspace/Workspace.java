package com.ralnoro.workspace;

import java.net.PasswordAuthentication;
import java.rmi.RemoteException;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.plugins.PluginLoader;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.connection.ConnectionManager;

/**
 * The designer's workspace: the one object that holds the connection to the metadata repository
 * (its metadata factory), the signed-in user, and the settings files (the application defaults
 * and the workspace file with the metadata server profile). Created once at start; the models
 * reach it through getWorkspace().
 */
public class Workspace
{
    private static final String APPLICATION_NAME = "ETL Job Designer";

    private static Workspace s_workspace;

    private static final ILogger s_defaultLogger = new ILogger()
    {
        private final Logger m_logger = Logger.getLogger( "com.ralnoro.workspace");

        public void debug( String message)
        {
            m_logger.fine( message);
        }

        public void warn( String message)
        {
            m_logger.warning( message);
        }

        public void error( String message)
        {
            m_logger.severe( message);
        }

        public void error( String message, Throwable ex)
        {
            m_logger.log( Level.SEVERE, message, ex);
        }

        public void info( String message)
        {
            m_logger.info( message);
        }

        public boolean isDebugEnabled()
        {
            return m_logger.isLoggable( Level.FINE);
        }
    };

    private final MdFactory m_mdFactory;
    private final UserContextInterface m_userContext;
    private final ConnectionManager m_connectionManager = new ConnectionManager();
    private WorkspaceFile m_appDefaultsFile = new WorkspaceFile();
    private WorkspaceFile m_workspaceFile = new WorkspaceFile();
    private CMetadata m_defaultRepository;
    private PluginLoader m_pluginLoader;
    private java.awt.Frame m_frmMain;
    private String m_sStatusText;

    /**
     * Creates the workspace over the metadata factory of the repository and the signed-in user's
     * context, and makes it the workspace getWorkspace() returns. Both settings files start
     * empty.
     */
    public Workspace( MdFactory mdFactory, UserContextInterface userContext)
    {
        m_mdFactory = mdFactory;
        m_userContext = userContext;
        s_workspace = this;
    }

    /**
     * Creates the workspace within a signed-in session (a batch tool's): the session's metadata
     * factory and user.
     */
    public Workspace( SessionContextInterface session)
    {
        this( session.getMdFactory(), session.getUserContext());
    }

    /**
     * Takes the workspace's start arguments before the workspace is created: -debug logs debug
     * messages, -consoleLog also writes the log to the console, -serverLog (the server's own log)
     * has no server here to go to.
     */
    public static void processCommandLineArguments( String[] args)
    {
        Logger logger = Logger.getLogger( "com.ralnoro");
        for (int i = 0; args != null && i < args.length; i++)
        {
            if ("-debug".equalsIgnoreCase( args[i]))
                logger.setLevel( Level.ALL);
            else if ("-consoleLog".equalsIgnoreCase( args[i]))
            {
                ConsoleHandler console = new ConsoleHandler();
                console.setLevel( Level.ALL);
                logger.addHandler( console);
            }
        }
    }

    /** The logger of a logging context (a dotted name); its messages go where that context's log goes. */
    public static ILogger getLogger( final String sContext)
    {
        final Logger logger = Logger.getLogger( sContext);
        return new ILogger()
        {
            public void debug( String message)
            {
                logger.fine( message);
            }

            public void info( String message)
            {
                logger.info( message);
            }

            public void warn( String message)
            {
                logger.warning( message);
            }

            public void error( String message)
            {
                logger.severe( message);
            }

            public void error( String message, Throwable ex)
            {
                logger.log( Level.SEVERE, message, ex);
            }

            public boolean isDebugEnabled()
            {
                return logger.isLoggable( Level.FINE);
            }
        };
    }

    /** The workspace, or null before one is created. */
    public static Workspace getWorkspace()
    {
        return s_workspace;
    }

    /** The metadata factory of the workspace's repository connection. */
    public static MdFactory getMdFactory()
    {
        return s_workspace.getMdObjectFactory();
    }

    public MdFactory getMdObjectFactory()
    {
        return m_mdFactory;
    }

    public static ILogger getDefaultLogger()
    {
        return s_defaultLogger;
    }

    /** Reports a failure talking to the metadata server. */
    public static void handleRemoteException( RemoteException ex)
    {
        getDefaultLogger().error( "Metadata server communication failed: " + ex.getMessage());
        Logger.getLogger( "com.ralnoro.workspace").log( Level.FINE, ex.getMessage(), ex);
    }

    public UserContextInterface getUserContext()
    {
        return m_userContext;
    }

    public ConnectionManager getConnectionManager()
    {
        return m_connectionManager;
    }

    /** The user's name: the metadata server login of the profile, else the system user. */
    public String getUsername()
    {
        PasswordAuthentication login = m_connectionManager.getAuthenticatedLogin();
        return login != null ? login.getUserName() : System.getProperty( "user.name");
    }

    public String getApplicationName()
    {
        return APPLICATION_NAME;
    }

    /** The repository new objects go to: the one set, else the foundation repository. */
    public CMetadata getDefaultRepository() throws MdException, RemoteException
    {
        if (m_defaultRepository == null)
            m_defaultRepository = m_mdFactory.getOMIUtil().getFoundationRepository();
        return m_defaultRepository;
    }

    public void setDefaultRepository( CMetadata repository)
    {
        m_defaultRepository = repository;
    }

    /** The application defaults (the user's settings of the designer). */
    public WorkspaceFile getAppDefaultsFile()
    {
        return m_appDefaultsFile;
    }

    public void setAppDefaultsFile( WorkspaceFile file)
    {
        m_appDefaultsFile = file;
    }

    /** The workspace file: the metadata server profile (host, port, user). */
    public WorkspaceFile getWorkspaceFile()
    {
        return m_workspaceFile;
    }

    public void setWorkspaceFile( WorkspaceFile file)
    {
        m_workspaceFile = file;
    }

    /** The loader of the program's plug-ins (transformations, wizards, model plug-ins). */
    public PluginLoader getPluginLoader()
    {
        return m_pluginLoader;
    }

    public void setPluginLoader( PluginLoader loader)
    {
        m_pluginLoader = loader;
    }

    /** The plug-in directory the application defaults name (Workspace.PluginsDir), or null. */
    public String getPluginsDir()
    {
        return m_appDefaultsFile.getPropertyString( "Workspace.PluginsDir");
    }

    /** The directory the user's file dialogs start in: the application defaults' choice, else the home directory. */
    public String getDefaultPath()
    {
        return m_appDefaultsFile.getPropertyString( "Workspace.DefaultPath", System.getProperty( "user.home"));
    }

    /**
     * Whether the user works in a change-managed (project) repository, where objects are checked
     * out and in. The repository stand-in has no project repositories, so this is false.
     */
    public boolean isChangeManagementOn()
    {
        return false;
    }

    /**
     * The designer's main window, the owner of its dialogs; null in a batch tool, which has no
     * window (dialogs then have no owner). The start that opens the window sets it.
     */
    public java.awt.Frame getMainWindow()
    {
        return m_frmMain;
    }

    public void setMainWindow(java.awt.Frame frmMain)
    {
        m_frmMain = frmMain;
    }

    /** Shows the cursor (a wait cursor during long work) over the main window, when there is one. */
    public void setCursor(java.awt.Cursor cursor)
    {
        if (m_frmMain != null)
            m_frmMain.setCursor(cursor);
    }

    /** The status line text; the main window's title shows it after the application name. */
    public void setStatusText(String sText)
    {
        m_sStatusText = sText;
        if (m_frmMain != null)
            m_frmMain.setTitle(sText == null || sText.length() == 0 ? getApplicationName() : getApplicationName() + " - " + sText);
    }

    public String getStatusText()
    {
        return m_sStatusText;
    }

    /**
     * Whether the user may change the object: a model object is when its model is editable;
     * anything else is.
     */
    public static boolean isObjectEditable( Object obj)
    {
        if (obj instanceof com.ralnoro.etl.models.IPersistableObject)
        {
            com.ralnoro.etl.models.IModel model = ((com.ralnoro.etl.models.IPersistableObject) obj).getModel();
            return model == null || model.isEditable();
        }
        return true;
    }
}
