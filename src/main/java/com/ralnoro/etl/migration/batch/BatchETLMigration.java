/*
 * Command-line driver that reads switches, connects, sets up logging, the workspace and plugins,
 * and then runs a clean pass and a migrate pass through ETLMigrationProcessor. The fixed order in
 * main is parse, initialize, validateSetup, clean, then migrate. The five boolean flags are the
 * state shared between steps: parse fills them, and clean and migrate read them to decide whether
 * to act and whether to write changes. Each pass returns a ProcessStatus that feeds the global
 * status, and the process exit code is built from that status, from exceptions and from the
 * driver's own return code.
 */
package com.ralnoro.etl.migration.batch;

import com.ralnoro.etl.migration.ETLMigrationProcessor;
import com.ralnoro.etl.migration.ETLMigrationStatus;
import com.ralnoro.etl.migration.ETLMigrationUtility;
import com.ralnoro.etl.models.impl.ObjectFactory;
import com.ralnoro.metadata.logical.LogicalTypeException;
import com.ralnoro.metadata.logical.batch.BatchDriver;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.plugins.InvalidPluginDirectoryException;
import com.ralnoro.plugins.PluginLoader;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.util.ProcessStatus;
import com.ralnoro.text.Message;
import com.ralnoro.wadmin.app.VersionedObjectManager;
import com.ralnoro.wadmin.visuals.TransformManager;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;
import com.ralnoro.workspace.WsAbstractVersionedObjectManager;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * ETL Job Migration driver
 *
 */
public class BatchETLMigration extends BatchDriver 
{
    /**
     * Only parse sets these flags, each from the option of the same name; _analyze makes both
     * passes report without executing.
     */
    private boolean _clean = false;
    private boolean _migrate = false;
    private boolean _fix = false;
    private boolean _migrateData = false;
    private boolean _analyze = false;

    /**
     * Sets the log file prefix and logger context name; both public constructors chain here, so
     * every instance shares these values.
     */
    private BatchETLMigration() {
        _logFilePrefix = "ETLMigration";
        _logContextName = "com.ralnoro.etl.migration";
    }

    /**
     * Stores host, port and credentials for a new connection, whereas the session constructor
     * below reuses the connection of an existing session.
     */
    public BatchETLMigration (String host, String port, String user, String password) {
        this();
        setConnection(host, port);
        setCredential(user, password);
    }

    /**
     * Create a new BatchETLMigration driver from an existing session.
     */
    public BatchETLMigration (SessionContextInterface session) throws ServiceException, RemoteException {
        this();
        setConnection(session);
    }
    
    /* @see com.ralnoro.metadata.logical.batch.BatchDriver#parse(java.lang.String[]) */
    @Override
	protected void parse(String[] args) throws ParseException,	MissingOptionException 
	{
		// The option set is installed before super.parse so the base parser recognizes this
		// driver's switches.
		this._options = new BatchETLMigrationOptions();
		
		if (args == null || args.length == 0) {	// did not specify any options == show help
        	_help = true;
		} else {
			super.parse(args);			
			
			// When the base parser has requested help, the flags stay false and main prints usage.
			if (_help) return;
			
            _analyze = _commandLine.hasOption("analyze");
            _clean = _commandLine.hasOption("clean");
			_migrate = _commandLine.hasOption("migrate");
			_migrateData = _commandLine.hasOption("migrateData");
			_fix = _commandLine.hasOption("fix");
			
			// _analyze is not part of this test, so "-analyze" alone still shows help; it only
			// modifies a clean, migrate or fix run.
			if (!_clean && !_migrate && !_migrateData && !_fix && !_help) {	// did not specify any options == show help
                _help = true;
			}
		}
	}

    /**
     * Determines if arguments are set and runs migration based on those args.
     */
    public static void main(String[] args) {
    	int rc = 0;
        BatchETLMigration etlMigrator = new BatchETLMigration();
        try {
            etlMigrator.parse(args);
            // The help path returns before initialize, so no connection is made, but the finally
            // block still runs.
            if (etlMigrator._help) {
            	/* These options are left out of the printed help */
            	final HelpFormatter help = new HelpFormatter();
            	// These options still parse normally but are hidden from the printed help.
            	final String[] exclusions = { "debug",
            								  "fix",
            								  "migrateData" };
            	final Options helpOptions = getHelpOptions(etlMigrator._options, exclusions);
            	help.printHelp(80,getUsage(help), RB.getStringResource("AbstractPromotionDriverOptions.Options.txt"), helpOptions, null);
                return;
            }
            
        	// Must precede both passes, because it builds the workspace, plugin loader and
        	// transform manager that the processor works against.
        	etlMigrator.initialize();
        	etlMigrator.validateSetup();
        	
			ProcessStatus migrationStatus = new ProcessStatus( ETLMigrationUtility.getLogger(), "BatchETLMigration" );
			// Becomes the global status before either pass runs; each pass's own status is then
			// folded into it.
			ProcessStatus.setGlobalStatus( migrationStatus );
			// Clean runs first, and its errors are recorded even if migrate later fails with an
			// exception.
			ProcessStatus cleanStatus = etlMigrator.clean();
			migrationStatus.addStatus( cleanStatus );
			ProcessStatus migrateStatus = etlMigrator.migrate();
			migrationStatus.addStatus( migrateStatus );

			if ( migrationStatus.hasErrors() ) {
				// Bit 4 marks errors reported by either pass; exceptions set rc to 8 instead.
				rc |= 4;
			}
        	
        	System.out.println(RB.getStringResource("BatchETLMigration.Complete.txt"));
        } catch (ParseException e) {
        	// handle invalid command line options
        	System.err.println(RB.getStringResource("BatchETLMigration.InvalidOptions.log"));
        	System.err.println(e.getLocalizedMessage());
   	        // Value 8 signals that the command line could not be parsed.
   	        rc = 8;
        } catch (RuntimeException e) {
        	Throwable except = e;
        	Throwable cause = e.getCause();
		    // The wrapped cause is reported in preference to the wrapper, so its message is the
		    // one printed.
		    if(cause != null) except = cause;
        	
    		String msg = Message.format(RB.getResources(), "BatchETLMigration.Failed.fmt.txt", except.getLocalizedMessage());
   	        System.err.println(msg);
   	        
   	        rc = 8;
        } catch (Exception e) {
        	Throwable except = e;
        	Throwable cause = e.getCause();
		    if(cause != null) except = cause;
        	
    		final String msg = Message.format(RB.getResources(), "BatchETLMigration.Failed.fmt.txt", except.getLocalizedMessage());
   	        System.err.println(msg);
   	        
    		rc = 8;
        } finally {
    		// The driver's return code is OR-ed in; for example, rc 4 with a return code of 0
    		// exits with 4, while 8 keeps bit 8 set whatever is added.
    		if (etlMigrator != null) {
    			// retrieve status returnCode
    			rc |= etlMigrator.getReturnCode();

    			String logFileName = etlMigrator.getLogFileName();
	            if (logFileName != null) {
	            	String msg = Message.format(RB.getResources(), "BatchETLMigration.ViewLog.fmt.txt", logFileName);
	            	System.out.println(msg);
	            }
    		}
        }
        
        // Return the completion status back to the shell
        System.exit(rc);
    }
    
    /**
     * Executes ETL job migration based on shell arguments set by user.
     */
    private ProcessStatus migrate() throws RemoteException, ServiceException, MdException {
    	// Gathers one error message per migrated type whose status has errors; if nothing runs, it
    	// is returned empty.
    	ProcessStatus status = new ProcessStatus( ETLMigrationUtility.getLogger(), "migrate ETL" );
    	
    	// The pass runs only for -migrate or -fix; -migrateData on its own passes parse but does
    	// nothing here.
    	if ((_migrate == true) || (_fix == true)) {
    		if (_fix) 
    		{
    			if (_analyze) {
    				getLogger().debug("Analyzing fix for ETL Migration...");
    			} else {
    				getLogger().debug("Executing fix for ETL Migration...");
    			}
    		}
    		
        	getLogger().debug("Executing migrate for ETL Migration...");
        	
            final ETLMigrationProcessor jobMig = new ETLMigrationProcessor( _server );
            // In analyze mode the processor runs without executing changes, so only statuses and
            // statistics are produced.
            jobMig.setExecuteMigration( !_analyze );
            if ( _fix ) {
           		jobMig.setFixBrokenObjectsOnly(true);
            }
            // -fix always switches on data-type migration, even without -migrateData.
            if ( _migrateData || _fix ) {
            	if ( _analyze ) {
            		getLogger().debug( "Analyze migrate data for ETL Migration..." );
            	} else {
            		getLogger().debug( "Executing migrate data for ETL Migration..." );
            	}
            	jobMig.setMigrateDataTypes( true );
            }
           	jobMig.migrate();
           	
            // The processor fills one ETLMigrationStatus per type; each is checked for errors, and
            // success statistics are logged for every type, failing or not.
            List migrateList = jobMig.getStatusList();
            for ( Iterator iterator = migrateList.iterator(); iterator.hasNext(); ) {
				ETLMigrationStatus migStatus = (ETLMigrationStatus) iterator.next();
				if (migStatus.hasErrors()) {
					status.addError(Message.format(RB.getStringResource("BatchETLMigration.ErrorMigratingType.txt"), 
											migStatus.getDisplayName()));
				}
				migStatus.logSuccessStats();				
			}
            // Dumps the factory's detail map only after all statuses are logged.
            _factory.dumpDetailHashMap();
    	} else {
        	if (_analyze == true) {
        		getLogger().debug( "Analyze was not called" );
        	} else {
        		getLogger().debug( "Migrate was not called" );
        	}
    	}
		return status;
    }
    
    /**
     * Cleans old versions of ETL job objects.
     */
    private ProcessStatus clean() throws RemoteException, ServiceException, MdException {
		ProcessStatus status = new ProcessStatus( ETLMigrationUtility.getLogger(), "clean ETL" );
    	
    	// Clean uses the same processor as migrate, but limited to broken objects with removal of
    	// previous versions, and it calls prep instead of migrate.
    	if (_clean == true) {
        	if (_analyze == true) {
        		getLogger().debug("Analyzing Clean for ETL Migration...");
        	} else {
        		getLogger().debug("Executing Clean for ETL Migration...");
        	}
    		
        	final ETLMigrationProcessor jobMig = new ETLMigrationProcessor( _server );
        	jobMig.setExecuteMigration( !_analyze );
       		jobMig.setFixBrokenObjectsOnly( true );
       		jobMig.setRemovePreviousVersionObjects( true );
	       	
       		jobMig.prep();
       		
            List migrateList = jobMig.getStatusList();
            for ( Iterator iterator = migrateList.iterator(); iterator.hasNext(); ) {
				ETLMigrationStatus migStatus = (ETLMigrationStatus) iterator.next();
				if (migStatus.hasErrors()) {
					status.addError(Message.format(RB.getStringResource("BatchETLMigration.ErrorMigratingType.txt"), 
											migStatus.getDisplayName()));
				}
				migStatus.logSuccessStats();				
			}
            _factory.dumpDetailHashMap();
    	} else {
        	if (_analyze == true) {
        		getLogger().debug("Analyze was not called");
        	} else {
        		getLogger().debug("Clean was not called");
        	}
    	}
		return status;
    }

	@Override
	public void initialize() throws ServiceException, LogicalTypeException, RemoteException {
		// Runs first because the code below reads _session, _factory and _securityContext.
		super.initialize();
		
		/* initialize logging */
		Log.initAlreadyConfiguredLogger(_logContextName, _logFileName);
		
		// An existing workspace causes the whole setup to be skipped, including plugin loading and
		// the transform manager check.
		if(Workspace.getWorkspace() == null)
        {
            Workspace wksp;
			try {
				// initialize workspace
				if(_debug) {
					// if debugging, enable workspace logging with -debug so we can see
					// stack traces
					String args[] = new String[] { "-serverLog", "-debug", "-consoleLog" };
					// The debug switches go to Workspace before it is constructed, so workspace
					// logging uses them.
					Workspace.processCommandLineArguments(args);					
				}
				
				wksp = new Workspace(_session);
				
                CMetadata foundationRepos = _factory.getOMIUtil().getFoundationRepository();
                
                // A null foundation repository leaves the workspace's default repository
                // unchanged.
                if (foundationRepos != null)
                    wksp.setDefaultRepository(foundationRepos);
                if(wksp.getAppDefaultsFile() == null) {
                    // An empty WorkspaceFile stands in when no application defaults file is set.
                    wksp.setAppDefaultsFile(new WorkspaceFile());
                }
                
                VersionedObjectManager mgr = new VersionedObjectManager();
                // Installs the versioned object manager as the shared instance before plugins are
                // loaded.
                WsAbstractVersionedObjectManager.setInstance(mgr);
                
                WorkspaceFile wkspFile = wksp.getWorkspaceFile();
                if (wkspFile == null) {
                    // The security context's workspace file is preferred; a new empty one is used
                    // only when that is null.
                    if (_securityContext.getWorkspaceFile()==null){
                        wkspFile = new WorkspaceFile();
                    } else {
                        wkspFile = _securityContext.getWorkspaceFile();    
                    }
                    wksp.setWorkspaceFile(wkspFile);
                }
                
                // Initialize the plugins.
            	initializePlugins();
            	
                // Make sure the Transform Manager is available.
                TransformManager xformManager = TransformManager.getInstance();
                // A missing TransformManager is only logged, and initialization continues.
                if (xformManager == null) {
                	Workspace.getDefaultLogger().error("Error loading TransformManager");
                }                           
			} catch (MdException e) {
				// MdException is rewrapped as ServiceException to fit this method's declared
				// exceptions.
				throw new ServiceException(e);
			} 
        }
	}	
	
    private static String getUsage(final HelpFormatter help) {
        // Uses the formatter's newline, so usage text matches the rest of the printed help.
        final String NEW_LINE = help.defaultNewLine;
        
		StringBuffer usage = new StringBuffer();
		usage.append(RB.getStringResource("BatchETLMigration.HelpUsage.txt"));
		usage.append(NEW_LINE);
		usage.append(NEW_LINE);
		usage.append(RB.getStringResource("BatchETLMigration.HelpExample1.txt"));
		usage.append(NEW_LINE);
		usage.append("BatchETLMigration -clean");
		usage.append(NEW_LINE);
		
		return usage.toString();
	}	

	/**
	 * This method intializes the plugins for use with this application
	 * 
	 */
	private String initializePlugins()
	{
		try
		{
			// Directory list: the workspace's plugins directory, or user.dir plus "plugins" when
			// it is null, followed by the AddPluginDir system property when set.
			ArrayList lPluginDirs = new ArrayList();
			
			// Get the plugin directory from the Workspace.
			String pluginsDir = Workspace.getWorkspace().getPluginsDir();
			
			// In case a null value is returned from the 
			// Workspace, then add the default directory
			// for plugins and use their location.
			if ( pluginsDir != null )
			{
				lPluginDirs.add ( pluginsDir );
			}
			else
			{
				lPluginDirs.add( System.getProperty("user.dir") + 
								System.getProperty("file.separator") + "plugins" );
			}
	
			// Add any additional plugin directories based
	        // on a system property named AddPluginDir.
			String sAdditionalPluginDir = System.getProperty("AddPluginDir");
			
			if ( sAdditionalPluginDir != null )
			{
				lPluginDirs.add ( sAdditionalPluginDir );
			}
			
			// Create a plugin loader.
			PluginLoader plLoader = new PluginLoader( lPluginDirs );
			// Initialize loaded plugins
			plLoader.initializePlugins();
			
			// put plugin object on Workspace object for others to use
			Workspace.getWorkspace().setPluginLoader(plLoader);
			
            // ObjectFactory receives the same loader that is placed on the workspace.
            ObjectFactory.initializePlugins(plLoader);
            
		    // Null means success, and the warning text is returned on failure; initialize ignores
		    // this value.
		    return null;
		}
		catch ( InvalidPluginDirectoryException e )
		{
			// The invalid-directory warning is logged, an empty loader is set on the workspace,
			// and ObjectFactory is not given a loader on this path.
			String strPluginError = RB.getStringResource("BatchETLMigration.Warning.NoPluginDirectory.txt");
			getLogger().warn( strPluginError );

			// fall back to an empty PluginLoader
			PluginLoader plLoader = new PluginLoader();
			Workspace.getWorkspace().setPluginLoader(plLoader);
			
			return ( strPluginError );
		}		
	}

}
