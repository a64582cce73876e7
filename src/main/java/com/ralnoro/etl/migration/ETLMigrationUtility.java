package com.ralnoro.etl.migration;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.ServiceTemplate;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterComponent;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.logging.LoggerInterface;
import com.ralnoro.services.logging.LoggingServiceInterface;
import com.ralnoro.util.UsageVersion;
import com.ralnoro.workspace.ILogger;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class to support various task types and migration common features 
 * such as querying and returning lists of objects of a given type.
 */
public class ETLMigrationUtility {
	
	/**
	 * Maps each public type to the usage version it should carry; every entry here is version 1.0.
	 */
	private static final Map usageVersionMap;
    
    /** the string giving the name of the logger to be used */
    private static final String LOGGER_NAME = "com.ralnoro.etl.migration";
	
	
	static {
		// populate the usage version map.  This will map the 
		// public types to the correct usage version which they 
		// should be.
		usageVersionMap = new HashMap();
		
		usageVersionMap.put("Table", new UsageVersion(1, 0));
		usageVersionMap.put("ExternalFile", new UsageVersion(1, 0));
		usageVersionMap.put("Job", new UsageVersion(1, 0));		
		usageVersionMap.put("GeneratedTransform", new UsageVersion(1, 0 ));
		usageVersionMap.put("Action", new UsageVersion(1, 0 ));
		usageVersionMap.put("Condition", new UsageVersion(1, 0));
		usageVersionMap.put("ConditionActionSet", new UsageVersion(1, 0));
		usageVersionMap.put("Note", new UsageVersion(1,0));
		usageVersionMap.put("Document", new UsageVersion(1,0));
		usageVersionMap.put("Column", new UsageVersion(1,0));
	}
	
	/**
	 * Method to allow access to the usage version mappings for the ETLMigrationUtility
	 * 
	 * @return - A map which contains usage version information based on public types
	 */
	public static Map getUsageVersionMappings() {
		// The shared static map is returned itself, so changes a caller makes are seen by every
		// later caller.
		return usageVersionMap;
	}
	
	/**
	 * Returns a logger from the logging service for the caller
	 * 
	 * @return The logger for the migration package
	 * @throws IllegalStateException if no logger can be obtained
	 */
	public static LoggerInterface getLogger() {

		LoggingServiceInterface logService;
        LoggerInterface logger = null;
        String context = LOGGER_NAME;

        // A missing logging service and a remote failure both end in IllegalStateException, so
        // this never returns null. The remote error is also printed to standard error.
        try {
			try{
				logService = (LoggingServiceInterface)DiscoveryService.defaultInstance().findService(new ServiceTemplate(new Class[] {LoggingServiceInterface.class}, null) );	
			}catch(ServiceException t1){
				logService = null;
	        }

	        if (logService != null) {
	            logger = logService.getLogger(context);
	        }
        } catch (RemoteException e) {
        	e.printStackTrace();
        }
		
		if ( logger == null ) {
			throw new IllegalStateException("Unable to obtain logging information.");
		}
		
		return logger;
	}

    /**
     * The argument is ignored. This returns the workspace logger for the same name, not the
     * logging-service logger.
     */
    public static ILogger getLogger(int x){
        String context = LOGGER_NAME;
        return Workspace.getLogger(context);
	}
	
	/**
	 * Searches a server for the given type, template, and filter component 
	 * and returns the result as a list of BrowseMetadataInterfaces.
	 * 
	 * @param server - The server to search against
	 * @param omrFlags - The OMR flags to set on the search filter, in addition to the default flags.
	 * @param template - The template to set on the search filter (can be null)
	 * @param objectType - The OMR type of object to search for
	 * @param filterComponent - The filter component to filter the search...
	 * @return The list of objects returned from the search
	 * @throws RemoteException if something goes wrong
	 * @throws ServiceException if something goes wrong
	 */
	protected static List searchForObject( ServerInterface server, int omrFlags, String template, String objectType, FilterComponent filterComponent )  throws RemoteException, ServiceException {
		
		// Checked first, so a null server fails before any filter is built.
		if ( server == null ) {
			throw new IllegalArgumentException("Server was null, unable to execute search.");
		}
		
		// With the 8 passed by the lookups below, the flags become 8 | 0x2184 = 0x218C (8588).
		// OR-ing leaves bits the caller already set unchanged.
		Filter filter = new Filter();
		
		// default OMR flags are always added to the caller's flags
		filter.setOMRFlags( omrFlags | 4 | 0x80 | 0x100 | 0x2000 ); 
		filter.setOMRTemplate( template );
		filter.setType(objectType);	
		
		// Without a component, the search returns every object of the type.
		if ( filterComponent != null ) {
			filter.setFilterComponent(filterComponent);
		}
		// getLogger throws IllegalStateException when no logging service is found, so the search
		// then never runs.
		getLogger().debug("Executing search with filter: " + filter);
		List outList = server.getFoundationRepository().browseSearch(filter);
		return outList;		
	}
	
	/**
	 * Returns all object references based on the given type.
	 * 
	 * @param server - The server to search against
	 * @param type - The OMR type of object to search for
	 * @param template - The template to set on the search filter (can be null)
	 * @return The list of objects returned from the search
	 * @throws RemoteException if something goes wrong
	 * @throws ServiceException if something goes wrong
	 */
	public static List getAllObjectsByMetadataType( ServerInterface server, String type, String template )  throws RemoteException, ServiceException {
		FilterComponent fc = null;
		// Same flags as the attribute search, but with no filter component.
		List foundObjects = searchForObject( server, 8, 
				template, type, fc );
		return foundObjects;
	}
	
	/**
	 * Returns all object references based on the given type, attribute & value.
	 * 
	 * @param server - The server to search against
	 * @param type - The OMR type of object to search for
	 * @param template - The template to set on the search filter (can be null)
	 * @param attribute - The attribute to use to perform a filtered search.
	 * @param value - The value to use to perform a filtered search		
	 * @return The list of objects returned from the search
	 * @throws RemoteException if something goes wrong
	 * @throws ServiceException if something goes wrong
	 */
	public static List getObjectsByMetadataTypeAndAttrValue( ServerInterface server, String type, String template, String attribute, String value )  throws RemoteException, ServiceException {
		// Builds a single-attribute filter from attribute and value.
		FilterComponent fc = new FilterComponent(attribute, FilterComponent.EQUALS, value);		
		List foundObjects = searchForObject( server, 8, 
				template, type, fc );
		return foundObjects;
	}
	
}
