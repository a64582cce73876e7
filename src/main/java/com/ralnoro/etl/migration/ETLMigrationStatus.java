/*
 * Gathers counters and name lists for one object type while the migration processors validate and
 * upgrade its objects, then writes them out as one log report. The validation helpers in
 * AbstractMigrationProcessor add entries through the increment methods that take a name and public
 * type, and executeUpgrade bumps the execution and already-migrated counters and records
 * exceptions against the browse object. logSuccessStats only reads this state, so it gives a full
 * report only when called after processing ends, and hasErrors can be checked at any point.
 */
package com.ralnoro.etl.migration;

import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.workspace.ILogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The status for a processor. 
 */
public class ETLMigrationStatus {
    /**
     * A reference to a E-Tool Logger
     */
    private ILogger m_logger = null;

	/**
	 * Label for each report line, and upper-cased in the begin and end banners, so it must not be
	 * null when logSuccessStats runs.
	 */
	private String m_sDisplayObjectName = null;
	
	/**
	 * Only used in the report line for objects found without a public type.
	 */
	private String m_sPublicType = null;
	
	private int m_totalObjects = 0;
	
	private int m_migrationExecuted = 0;
	
	private int m_deletedObjects = 0;
	
	private int m_alreadyMigrated = 0;
	
	private int m_migrationSuccess = 0;
	
	/**
	 * Each list holds strings already formatted by addObjectToList, not the objects, and the
	 * report prints them as they are.
	 */
	private List m_notInTreesList = new ArrayList();
	
	private List m_multipleTreesList = new ArrayList();
	
	private List m_publicTypeNotSetList = new ArrayList();
	
	/**
	 * Keyed by browse object; adding a second error for a key already present replaces the first,
	 * so the count is objects with errors, not errors raised.
	 */
	private Map m_Errors = new HashMap();
	
	private List m_migrateNotAttemptedList = new ArrayList();
	
	/**
	 * Objects whose usage version equals the failed-upgrade marker; a non-empty list makes
	 * hasErrors true even when no exception was recorded.
	 */
	private List m_FailedMigrationList = new ArrayList();
	
	private List m_usageVersionNotValidList = new ArrayList();
	
	
	public ETLMigrationStatus( ILogger logger, String displayObjectName, String publicType ) {
        m_logger = logger;
		m_sDisplayObjectName = displayObjectName;
		m_sPublicType = publicType;
	}
	
	/**
	 * Only failed migrations and recorded exceptions count as errors; the not-in-tree,
	 * multiple-tree and invalid-version lists do not.
	 */
	public boolean hasErrors() {
		
		boolean returnValue = false;
		
		if ( m_FailedMigrationList.size() > 0 ) {
			returnValue = true;
		}
		else if ( m_Errors.size() > 0 ) {
			returnValue = true;
		}
		return returnValue;
	}
	
	public String getDisplayName() {
		return m_sDisplayObjectName;
	}
	
	public void logSuccessStats( ) {

        m_logger.info("-#- BEGIN " + m_sDisplayObjectName.toUpperCase() + " STATUS REPORT -#-");
        
        // Log short stats
        m_logger.info(m_totalObjects + " " + m_sDisplayObjectName + "(s) total found to process for migration" );
        // Skipped when nothing was executed or when every object was executed: with 5 found and 3
        // executed it prints "3 ... migrations necessary", with 5 and 5 it prints nothing.
        if ( m_migrationExecuted > 0 && m_migrationExecuted != m_totalObjects ) {
            m_logger.info(m_migrationExecuted + " " + m_sDisplayObjectName + "(s) migrations necessary." );
        }
        if ( m_migrationSuccess > 0 ) {
            m_logger.info(m_migrationSuccess + " " + m_sDisplayObjectName + "(s) processed for migration." );
        }
        if ( m_alreadyMigrated > 0 ) {
            m_logger.info(m_alreadyMigrated + " " + m_sDisplayObjectName + "(s) found which have already been upgraded.");
        }
        if ( !m_Errors.isEmpty() ) {
            m_logger.error(m_Errors.size() + " Error(s) found migrating the following object(s):");
            Iterator iterator = m_Errors.keySet().iterator();

            while ( iterator.hasNext() ) {
                BrowseMetadataInterface object = (BrowseMetadataInterface) iterator.next();
                Throwable e = (Throwable)m_Errors.get(object);
                // Logs the direct cause when there is one, which reaches only one level down, not
                // the deepest cause in the chain.
                Throwable cause = e.getCause();

                Throwable rootCause = e;
                if (cause != null) {
                    rootCause = cause;
                }
                m_logger.error("\tError migrating " + object.getName() + " error: " + rootCause.getLocalizedMessage(), rootCause);
            }
        }
        // Objects outside any folder appear only at debug level, and the check skips building the
        // message when debug is off.
        if (m_notInTreesList.size() > 0 && m_logger.isDebugEnabled()) {
            m_logger.debug(m_notInTreesList.size() + " " + m_sDisplayObjectName + "(s) found not in a folder before migration");
            logActionListOfObjectsToDebug(m_notInTreesList);
        }
        if (m_multipleTreesList.size() > 0) {
            m_logger.info(m_multipleTreesList.size() + " " + m_sDisplayObjectName + "(s) found in multiple folders");
            logActionListOfObjects(m_multipleTreesList);
        }
        if (m_publicTypeNotSetList.size() > 0) {
            m_logger.info(m_publicTypeNotSetList.size() + " "+ m_sDisplayObjectName + "(s) found without PublicType=\"" + m_sPublicType + "\"");
            logActionListOfObjects(m_publicTypeNotSetList);
        }
        if (m_usageVersionNotValidList.size() > 0) {
            m_logger.info(m_usageVersionNotValidList.size() + " "+ m_sDisplayObjectName + "(s) found where migration is required.");
            logActionListOfObjects(m_usageVersionNotValidList);
        }
        if ( m_FailedMigrationList.size() > 0 ) {
            m_logger.info(m_FailedMigrationList.size() + " "+ m_sDisplayObjectName + "(s) found for which migration has failed, errors are logged above.");
            logActionListOfObjects(m_FailedMigrationList);
        }
        if (m_migrateNotAttemptedList.size() > 0) {
            m_logger.info(m_migrateNotAttemptedList.size() + " "+ m_sDisplayObjectName + "(s) found for which migration has not been attempted.");
            logActionListOfObjects(m_migrateNotAttemptedList);
        }
        if ( m_deletedObjects > 0 ) {
            m_logger.info(m_deletedObjects + " "+ m_sDisplayObjectName + "(s) deleted for migration to new version.");
        }
        m_logger.info("-#- END " + m_sDisplayObjectName.toUpperCase() + " STATUS REPORT -#-");
	}
	
    private void logActionListOfObjects( List objectList ) {
        Iterator iterator = objectList.iterator();

        while ( iterator.hasNext() ) {
            String objectNameWType = (String)iterator.next();
            m_logger.info("\t" + objectNameWType);
        }
    }
    
	private void logActionListOfObjectsToDebug( List objectList ) {

        Iterator iterator = objectList.iterator();

        while ( iterator.hasNext() ) {
            String objectNameWType = (String)iterator.next();
            m_logger.debug("\t" + objectNameWType);
        }
	}
	
	public void incrementTotalObjects() {
		m_totalObjects++;
	}
	
    public void incrementNotInTrees( String name, String publicType ) {
    	addObjectToList(m_notInTreesList, name, publicType );
    }
	    
    public void incrementMultipleTrees( String name, String publicType ) {
    	addObjectToList( m_multipleTreesList, name, publicType );
    }
	    
	

	public void addErrorException( BrowseMetadataInterface upgradeObject, Throwable e ) {
		m_Errors.put(upgradeObject, e);
	}
	
	public void incrementMigrationExecution() {
		m_migrationExecuted++;
	}
	
	public void incrementDeletedObjects() {
		m_deletedObjects++;
	}
	
	/**
	 * A read-only view, so errors added later still show through it, but callers cannot change the
	 * map.
	 */
	public Map getExceptions() {
        return Collections.unmodifiableMap(m_Errors);
	}

	public void setDisplayName(String displayName) {
		// A null name is ignored and the previous name kept.
		if ( displayName != null && !displayName.equals(m_sDisplayObjectName) ) {
			m_sDisplayObjectName = displayName;
		}
	}
	
	public void incrementMigrationNotAttempted( String name, String publicType ) {
		addObjectToList( m_migrateNotAttemptedList, name, publicType );
	}
	
	public void incrementFailedMigrationVersion( String name, String publicType ) {
		addObjectToList( m_FailedMigrationList, name, publicType );
	}
	
	public void incrementUsageVersionNotValid( String name, String publicType ) {
		addObjectToList( m_usageVersionNotValidList, name, publicType );
	}
	
    /**
     * This adds the object to the given list.
     * 
     * @param objectList -- The cumulative list changed
     * @param name -- The name of the object
     * @param publicType -- the public type of the object
     */
    private void addObjectToList( List objectList, String name, String publicType ) {
    	// For name "Orders" and type "Table" the entry is "Orders" (Table) with the name quoted; a
    	// null or empty type gives ( TYPE UNKNOWN ), which is what every public-type-not-set entry
    	// gets, because validatePublicTypeSet only reports null or empty types.
    	String listObject = null;
        if ( publicType != null && publicType.length() > 0 )
        	listObject = "\"" + name + "\" (" + publicType + ")";
        else
        	listObject = "\"" + name + "\" ( TYPE UNKNOWN )";
    	objectList.add(listObject);
    }
    
    public void incrementPublicTypeNotSet( String name, String publicType ) {
    	addObjectToList( m_publicTypeNotSetList, name, publicType );
    }
    
    public void incrementAlreadyMigrated() {
    	m_alreadyMigrated++;
    }

	/**
	 * Feeds the "processed for migration" report line, which is printed only when this count is
	 * above zero.
	 */
	public void incrementMigrationSuccess() {
		m_migrationSuccess++;
	}
}
