package com.ralnoro.etl.migration;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.util.UpgradeInterface;
import com.ralnoro.util.UsageVersion;
import com.ralnoro.workspace.ILogger;
import com.ralnoro.workspace.WsAbstractVersionedObjectManager;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.List;

/**
 * The abstract superclass for all the migration processors.  These migration processors
 * encapsuliate the logic useful to identify objects and determine if migration needs to
 * occur.
 */
public class AbstractMigrationProcessor{

    /**
     * A reference to a E-Tool Logger
     */
    protected ILogger m_logger = ETLMigrationUtility.getLogger(0);
    
    /**
	 * A flag to indicate if we are executed an upgrade. If false, we are only analyzing.
	 */
	private boolean m_bExecuteMigration = true;
	
	/**
	 * Flag which is used to affect whether or not the object attemps
	 * to fix objects which are broken because a migration may have failed or 
	 * was not complete or cancelled
	 */
	private boolean m_bFixBrokenObjects = false;
	
	/**
	 * A flag for if the previous version object should be removed.  By default this is off.
	 */
	private boolean m_bRemovePrevVerObjects = false;
	
	/**
	 * A flag for if data types should be migrated.  By default they will not.
	 */
	private boolean m_bMigrateDataTypes = false;
	
	/**
	 * A flag for if ETL types should be migrated.  By default they will
	 */
	private boolean m_bMigrateETLTypes = true;
	
	/**
	 * Performs validation of an object's container by returning the container
	 * name as a string and updating the status with the correct counters.
	 * 
	 * Verifies that objects
	 * <ul>
	 * 	<li>Only exist in one Tree</li>
	 * 	<li>Exist in a Tree</li>
	 * </ul>
	 * 
	 * @param browseObject The object to validate
	 * @param status The status to update
	 * @return The name of the single parent, or an empty string otherwise
	 */
    protected String validateContainer( BrowseMetadataInterface browseObject, ETLMigrationStatus status ) {
        // Three outcomes: a single parent gives its name, several parents or none are recorded in
        // the status, and a null list records nothing. Only the single-parent case yields a
        // non-empty path.
        List parents = browseObject.getParents();
        String oPublicType = (String)browseObject.get("PublicType");
        String tablePath = "";
        
        if ( parents != null && parents.size() == 1 ) {
        	BrowseMetadataInterface parent = (BrowseMetadataInterface)parents.get(0);
            tablePath = parent.getName();
        }
        else if ( parents != null ) {
        	if ( parents.size() > 0 ) {
        		status.incrementMultipleTrees(browseObject.getName(), oPublicType);
        	}
        	else {
        		// no trees, notify
        		status.incrementNotInTrees(browseObject.getName(), oPublicType);
        	}
        }   
        return tablePath;
    }
    
    /**
     * Validates that the public type is set.  If it is not set (either a blank string or null),
     * the status counters are incremented.
     * 
     * @param browseObject - The object to verify
     * @param status - The status of the object type processing.
     * @return - True if the object has the public type set.
     */
    protected boolean validatePublicTypeSet( BrowseMetadataInterface browseObject, ETLMigrationStatus status ) {
         
        boolean returnValue = true;
        String oPublicType = (String)browseObject.get("PublicType");
        // A missing or empty PublicType is passed on as the type too, so the status lists the
        // object as TYPE UNKNOWN.
        if ( oPublicType == null ) {        
            status.incrementPublicTypeNotSet(browseObject.getName(), oPublicType);
            returnValue = false;
        }
        else if ( oPublicType instanceof String ) {
            String publicType = oPublicType;
            if ( publicType.length() == 0 ) {
                status.incrementPublicTypeNotSet(browseObject.getName(), oPublicType);
                returnValue = false;
                
                ETLMigrationUtility.getLogger().debug("Public type not set: " + browseObject.toString());
            }
        }
        
        return returnValue;
    }
    
    /**
     * Usage version carried by objects whose upgrade failed. It is compared by encoded value, so
     * any UsageVersion(0,5) matches.
     */
    public static final UsageVersion FAILED_UPGRADE_VERSION = new UsageVersion(0,5);
    
    /**
     * Verifies that the public type has the correct usage version
     * 
     * @param browseObject - The object to verify
     * @param status - The status of the object.
     * @return - True if the usage version is correct for the public type
     * 
     * @throws ParseException - If a failure occurs parsing the usage version attribute.
     */
    protected boolean validateUsageVersionSet( BrowseMetadataInterface browseObject, ETLMigrationStatus status ) throws ParseException {
    
        // Returns false when the version is absent, empty or still upgradeable for its public
        // type. A non-String value passes unchanged.
        boolean returnValue = true;
        String oPublicType = (String)browseObject.get("PublicType");
        Object oUsageVersion = browseObject.get("UsageVersion");
        if ( oUsageVersion == null ) {
            status.incrementUsageVersionNotValid(browseObject.getName(), oPublicType);
            returnValue = false;
        }
        else if ( oUsageVersion instanceof String ) {
            
            String name = (String)oUsageVersion;
            if ( name.length() == 0 ) {
                status.incrementUsageVersionNotValid(browseObject.getName(), oPublicType);
                returnValue = false;
            }
            else {
                // The attribute text must parse as a double. It is decoded into a UsageVersion for
                // the upgrade check.
                UsageVersion usageVersion;
                try {
                    usageVersion = UsageVersion.decode(Double.parseDouble(name));
                }
                catch ( NumberFormatException nfe ) {
                    throw new ParseException(name, 0);
                }
                if ( WsAbstractVersionedObjectManager.isUpgradeable(oPublicType, usageVersion) ) {
                    status.incrementUsageVersionNotValid(browseObject.getName(), oPublicType);
                    // mark objects carrying the failed upgrade version
                    if ( usageVersion.encode() == AbstractMigrationProcessor.FAILED_UPGRADE_VERSION.encode() ) {
                        // The failed list labels the object by its smart type rather than its
                        // PublicType.
                        status.incrementFailedMigrationVersion(browseObject.getName(), browseObject.getSmartType());
                    }
                    returnValue = false;
                    
                    ETLMigrationUtility.getLogger().debug("UsageVersion not correct was \"" + name + "\" on object " + browseObject.toString());
                }
            }
        }
        
        return returnValue;
    }
    
    /**
     * Returns false if either check fails or the version parse throws; the exception is kept in
     * the status against the object. Both checks run, so one object can appear in two lists.
     */
    protected boolean validatePublicObjectAttributes( BrowseMetadataInterface object, ETLMigrationStatus status ) {
        
        boolean returnValue = true;
        boolean publicTypeCorrect = false;
        boolean usageVersionIncorrect = false;
        try {
            publicTypeCorrect = validatePublicTypeSet(object, status);
            usageVersionIncorrect = validateUsageVersionSet(object, status);
        }
        catch ( ParseException pe ) {
            status.addErrorException(object, pe);
        }
        
        // usageVersionIncorrect holds the result of validateUsageVersionSet, which is true when no
        // upgrade is needed.
        if ( !publicTypeCorrect || !usageVersionIncorrect )
            returnValue = false;
        
        return returnValue;
    }
    
    /**
	 * Attempts to execute the ETL specific migration for the given object.
	 * 
	 * @param status The status for the object
	 * @param browseObject The browse object used to record errors
	 * @param folderName The name of the folder
	 * @param bAlreadyUpgraded Flag specifying if the upgrade has already been performed
	 * @param upgradeObject The object to perform upgrade on
	 */
	protected void executeUpgrade( ETLMigrationStatus status, BrowseMetadataInterface browseObject, String folderName, boolean bAlreadyUpgraded, UpgradeInterface upgradeObject ) {
		// Service and remote failures are recorded against browseObject and not rethrown, so the
		// caller carries on with other objects. Other exceptions propagate.
		try {
			// With execution off, nothing is upgraded or counted; the object is only logged.
			if ( m_bExecuteMigration ) {
				// bAlreadyUpgraded is consulted only in fix-broken mode. Otherwise every object is
				// upgraded.
				if ( m_bFixBrokenObjects ) {
					if ( !bAlreadyUpgraded ) {						
						m_logger.debug("Migrating \"" + upgradeObject + "\" from folder \"" + folderName + "\"");
						// Counted before the upgrade runs, so the count includes upgrades that
						// then throw.
						status.incrementMigrationExecution();
						upgradeObject.upgradeFromPreviousVersion();
					}
					else {
						status.incrementAlreadyMigrated();
						m_logger.info("Excluding object \"" + upgradeObject + "\" from folder \"" + folderName + "\" already upgraded" );
					}
				}
				else {					
					m_logger.debug("Migrating \"" + upgradeObject + "\" from folder \"" + folderName + "\"");
					status.incrementMigrationExecution();
					upgradeObject.upgradeFromPreviousVersion();
				}
			}
			else {
				m_logger.debug("Analyzing \"" + upgradeObject + "\" from folder \"" + folderName + "\"");
			}
		} catch (ServiceException se) {
			m_logger.error(se.getLocalizedMessage(), se);
			status.addErrorException(browseObject, se);
		}
		catch ( RemoteException re ) {
			m_logger.error(re.getLocalizedMessage(), re );
			status.addErrorException(browseObject, re);
		}
	}
    
	/**
	 * Sets whether migration is executed.  This setting
	 * affects behaviour across all the ETL Migration processors
	 * 
	 * @param execute - Whether or not to execute migration or only 
	 * 	analyze the migrations to be performed.  Defaults to true (enabled)
	 */
	public void setExecuteMigration( boolean execute ) {
		m_bExecuteMigration = execute;
	}
    
	/**
	 * Set a flag which is used to affect whether or not the object attemps
	 * to fix objects which are broken because a migration may have failed or 
	 * was not complete or cancelled
	 */
	public void setFixBrokenObjectsOnly( boolean fixOnly ) {
		m_bFixBrokenObjects = fixOnly;
	}
	
	/**
	 * A flag for if the previous version object should be removed.  By default this is off.
	 */
	public void setRemovePreviousVersionObjects( boolean removePrevVerObjects ) {
		m_bRemovePrevVerObjects = removePrevVerObjects;
	}
	
	/**
	 * Returns whether previous version objects may be removed.
	 */
	public boolean isPreviousVersionRemovable() {
		// Reads the same flag as isRemovePreviousVersionObjects.
		return m_bRemovePrevVerObjects;
	}
	
	/**
	 * A flag for if data types should be migrated.  By default they will not.
	 */
	public void setMigrateDataTypes( boolean migrateDataTypes ) {
		m_bMigrateDataTypes = migrateDataTypes;
	}
	
	/**
	 * Returns if data types are set to be migrated.
	 * 
	 * @return TRUE if data types were flagged to be migrated.  FALSE else.
	 * @see #setMigrateDataTypes(boolean)
	 */
	public boolean isMigrateDataTypes() {
		return m_bMigrateDataTypes;
		
	}
	
	/**
	 * A flag for if ETL types should be migrated.  By default they will
	 */
	public void setMigrateETLTypes( boolean migrateETLTypes ) {
		m_bMigrateETLTypes = migrateETLTypes;
	}
		
	/**
	 * Returns if ETL types are set to be migrated.
	 * 
	 * @return TRUE if ETL types were flagged to be migrated.  FALSE else.
	 * @see #setMigrateETLTypes(boolean)
	 */
	public boolean isMigrateETLTypes() {
		return m_bMigrateETLTypes;
	}
	
	/**
	 * Flag which is used to affect whether or not the object attemps
	 * to do a migration or only analyze the migration required.
	 */
	public boolean isExecuteMigration() {
		return m_bExecuteMigration;
	}
	
	/**
	 * Flag which is used to affect whether or not the object attemps
	 * to fix objects which are broken because a migration may have failed or 
	 * was not complete or cancelled
	 */
	public boolean isFixBrokenObjects() {
		return m_bFixBrokenObjects;
	}
	
	/**
	 * A flag for if the previous version object should be removed.  By default this is off.
	 */
	public boolean isRemovePreviousVersionObjects() {
		return m_bRemovePrevVerObjects;
	}
}
