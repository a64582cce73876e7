/*
 * Finds ETL metadata objects on a server, upgrades each one in its own child transaction, and
 * records every outcome in status objects. migrate runs one pass over physical tables and external
 * tables, and another over generated transformations (prototypes) and jobs, each when its option
 * is on. It then appends the statuses to the shared list that getStatusList returns. prep deletes
 * prototypes whose GUID is in a fixed list, plus software components with a given class
 * identifier. validateUpgradeInterface handles objects that do not fetch as upgradeable by
 * stamping them with a public type and the failed-upgrade usage version, then fetching them again.
 */
package com.ralnoro.etl.migration;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PrimaryType;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ChildServerInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.util.UpgradeInterface;
import com.ralnoro.text.Message;
import com.ralnoro.wadmin.visuals.MacroPluginUtilities;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ETLMigrationProcessor extends AbstractMigrationProcessor {
    /**
     * Transform role that marks a job to skip entirely; migrateJobs compares it without regard to
     * case.
     */
    private static final String SCHEDULER_BRIDGE_JOB = "SCHEDULER_BRIDGE_JOB";

    /**
     * Source of every lookup and of each per-object child transaction; set only by the
     * constructor.
     */
    private ServerInterface m_Server = null;

    /**
     * Each template wraps an element named after the metadata type being searched, with an empty
     * Trees child, and is passed to the ETLMigrationUtility lookup together with that type name.
     */
    private static final String TABLE_TREES_TEMPLATE =
            "<Templates>" +
                    "<PhysicalTable>" +
                    "<Trees/>" +
                    "</PhysicalTable>" +
                    "</Templates>";

    private static final String EXTERNALTABLE_TREES_TEMPLATE =
            "<Templates>" +
                    "<ExternalTable>" +
                    "<Trees/>" +
                    "</ExternalTable>" +
                    "</Templates>";

    private static final String PROTOTYPE_TREES_TEMPLATE =
            "<Templates>" +
                    "<Prototype>" +
                    "<Trees/>" +
                    "</Prototype>" +
                    "</Templates>";

    private static final String JOB_TREES_TEMPLATE =
            "<Templates>" +
                    "<Job>" +
                    "<Trees/>" +
                    "</Job>" +
                    "</Templates>";

    private static final String TRANSFORMATION_TREES_TEMPLATE =
            "<Templates>" +
                    "<Transformation>" +
                    "<Trees/>" +
                    "</Transformation>" +
                    "</Templates>";

    /**
     * Differs from the other templates: the component holds SoftwareTrees, and a separate Tree
     * element holds SoftwareComponents.
     */
    private static final String SOFTWARE_COMPONENT_TREES_TEMPLATE =
            "<Templates>" +
                    "<SoftwareComponent>" +
                    "<SoftwareTrees/>" +
                    "</SoftwareComponent>" +
                    "<Tree>" +
                    "<SoftwareComponents/>" +
                    "</Tree>" +
                    "</Templates>";

    /**
     * ClassIdentifier value that selects which software components prep deletes.
     */
    private static final String OLD_SOFTWARE_COMPONENT_CLASS = "com.ralnoro.wadmin.visuals.TheAppWA";


    /**
     * Holds ETLMigrationStatus entries from both migrate and prep; nothing here clears it, so each
     * call appends more entries.
     */
    private List m_status = new ArrayList();

    // Add any new DI Studio GUIDS to this array
    private static final String[] DI_STUDIO_GUIDS = {
            "8337799b-0a17-0c86-0135-76a23269c227",
            "6da3c715-0a1a-0b30-0082-e4f38cca6909",
            "901f5002-0a17-0c86-0073-1e90e63b81f8",
            "9da80356-0a17-0c86-0135-76a2cdd8c13f",
            "6da3ca32-0a1a-0b30-0082-e4f362a1580f",
            "6da3c7d1-0a1a-0b30-0082-e4f38fdf70b8",
            "9024248b-0a17-0c86-0073-1e90cf0a0b3d",
            "6da3c82f-0a1a-0b30-0082-e4f3a9939ea1",
            "734e7c50-0a17-0ba6-012b-6c899c7899f4",
            "d6bee957-0a17-0c86-00b4-0ec49e7e78b4",
            "6da3c85e-0a1a-0b30-0082-e4f37effbc74",
            "6da3c8cb-0a1a-0b30-0082-e4f37a13a228",
            "1c98d152-0a17-0c2a-014a-e2c14c1f69d2",
            "9028bb90-0a17-0c86-0073-1e909a21dcde",
            "6da3c929-0a1a-0b30-0082-e4f3124f196d",
            "6da3c80f-0a1a-0b30-0082-e4f378676645",
            "6da3c948-0a1a-0b30-0082-e4f3ea2439d4",
            "63c22abc-0a1a-0b2d-014f-79cb7acfc2c0",
            "6da3c967-0a1a-0b30-0082-e4f349f5e9e9",
            "d66ab4c3-0a17-0c86-0135-76a29c1b5834",
            "9ddf11d2-0a17-0c86-0135-76a28ddfcb1f",
            "bc5ac953-0a17-0c86-018e-18a359caad3e",
            "bc64bec3-0a17-0c86-00cf-e0499e662a78",
            "6da3c8fa-0a1a-0b30-0082-e4f3f27a69c0",
            "bc68ee4c-0a17-0c86-00cf-e04915e867ce",
            "6da3c6a8-0a1a-0b30-0082-e4f3bf2404ca",
            "6da3ca13-0a1a-0b30-0082-e4f3d278309e",
            "6da3c7a2-0a1a-0b30-0082-e4f3768cee0b",
            "6da3c7f0-0a1a-0b30-0082-e4f3167822ec"
    };

    /**
     * Construct the processor
     *
     * @param server
     */
    public ETLMigrationProcessor(ServerInterface server) {
        // The server is kept as given and used for every query and child transaction below.
        m_Server = server;
    }

    /**
     * The statuses are filled first and added to m_status only after every pass returns, so an
     * exception that escapes any pass leaves m_status without this call's entries.
     */
    public void migrate() throws RemoteException, ServiceException, MdException {
        // The analyze message is logged only when isExecuteMigration returns false; the passes
        // below run in either case.
        if (!isExecuteMigration())
            m_logger.info("Executing analyze for migration of ETL objects");

        ETLMigrationStatus tableStatus = null;
        ETLMigrationStatus externalFileStatus = null;
        ETLMigrationStatus genTransStatus = null;
        ETLMigrationStatus jobStatus = null;

        // Tables are processed before external files, and both before the ETL types below.
        if (isMigrateDataTypes()) {
            tableStatus = new ETLMigrationStatus(m_logger, "table", "Table");
            migrateTables(tableStatus);

            // Process all External Files
            externalFileStatus = new ETLMigrationStatus(m_logger, "external file",
                    "ExternalFile");
            migrateExternalFiles(externalFileStatus);
        }

        if (isMigrateETLTypes()) {
            genTransStatus = new ETLMigrationStatus(m_logger, "generated transformation",
                    "GeneratedTransform");
            migrateGeneratedTransforms(genTransStatus);

            jobStatus = new ETLMigrationStatus(m_logger, "job", "Job");
            migrateJobs(jobStatus);
        }

        // The list order is table, external file, generated transformation, then job; with only
        // one option on, just that option's two entries are added.
        if (isMigrateDataTypes()) {
            m_status.add(tableStatus);
            m_status.add(externalFileStatus);
        }

        if (isMigrateETLTypes()) {
            m_status.add(genTransStatus);
            m_status.add(jobStatus);
        }
    }

    /**
     * One status collects both removals, and it is added to m_status before any work so that it is
     * listed even if a removal throws.
     */
    public void prep() throws RemoteException, ServiceException, MdException {

        // remove the previous versions of the generated transformations
        ETLMigrationStatus genTransStatus = new ETLMigrationStatus(m_logger, "generated transformation",
                "GeneratedTransform");
        m_status.add(genTransStatus);
        removePreviousVersionGeneratedTransforms(genTransStatus);

        // remove old Software Component
        removeOldSoftwareComponent(genTransStatus);
    }

    /**
     * Perform table upgrade in ETL
     *
     * @throws RemoteException
     * @throws MdException
     * @throws ServiceException
     */
    public void migrateTables(ETLMigrationStatus status) throws RemoteException, ServiceException, MdException {
        // Each object found is counted, checked, then fetched and upgraded in its own child
        // transaction, so a failure rolls back only that object.
        List allTables = ETLMigrationUtility.getAllObjectsByMetadataType(m_Server, "PhysicalTable", TABLE_TREES_TEMPLATE);
        // loop through all Tables
        Iterator iterator = allTables.iterator();
        while (iterator.hasNext()) {
            BrowseMetadataInterface browseTable = (BrowseMetadataInterface) iterator.next();
            // PublicType is read up front so that a failure can be recorded under the type the
            // object had before any stamping.
            String publicType = (String)browseTable.get("PublicType");
            // update Status
            status.incrementTotalObjects();

            // Make sure the container exists
            String tablePath = validateContainer(browseTable, status);

            // The result is handed to executeUpgrade together with the container path from the
            // previous step.
            boolean bAlreadyUpgraded = validatePublicObjectAttributes(browseTable, status);

            // A new child transaction is opened for every object; each one is closed in the
            // finally block by either commit or rollback.
            ChildServerInterface cTransaction = m_Server.newChild(true);
            boolean upgradeSuccess = false;

            try {
                // fetch the Table
                try {
                    // This may write a public type and usage version to the object and fetch it
                    // again before the upgrade is tried.
                    MetadataInterface tableSmartObject =
                            validateUpgradeInterface(cTransaction, browseTable, "Table");
                    // The type is checked again because the fetch in validateUpgradeInterface can
                    // still return a non-upgradeable object.
                    if (tableSmartObject instanceof UpgradeInterface) {
                        // Upgrade the Table
                        UpgradeInterface tableUp = (UpgradeInterface) tableSmartObject;
                        executeUpgrade(status, browseTable, tablePath, bAlreadyUpgraded, tableUp);
                        // Check the Table's path
                        validateFolder(tablePath, tableSmartObject, RB.getStringResource("ETLMigrationProcessor.typeName.Table.txt"));
                        // Success is set only after both executeUpgrade and validateFolder return
                        // without throwing.
                        upgradeSuccess = true;
                    } else
                        status.addErrorException(browseTable, new Exception("Error creating object of proper type"));
                } catch (Exception e) {
                    // Any Exception is recorded against the object rather than stopping the loop;
                    // an Error is not caught and propagates after the finally block runs.
                    status.addErrorException(browseTable, e);
                }
            } finally {
                // Each object adds exactly one success or one failure to the status. Success
                // commits the child transaction; anything else, including a propagating Error,
                // rolls it back.
                if (upgradeSuccess) {
                    status.incrementMigrationSuccess();
                    cTransaction.commit();
                } else {
                    status.incrementFailedMigrationVersion(browseTable.getName(), publicType);
                    cTransaction.rollback();
                }
            }
        }
    }

    /**
     * Perform External File upgrade in ETL
     *
     * @throws RemoteException
     * @throws MdException
     * @throws ServiceException
     */
    public void migrateExternalFiles(ETLMigrationStatus status) throws RemoteException, ServiceException, MdException {
        // Same per-object flow as migrateTables, applied to ExternalTable objects; the type passed
        // for stamping is "ExternalFile".
        List allTables = ETLMigrationUtility.getAllObjectsByMetadataType(m_Server, "ExternalTable", EXTERNALTABLE_TREES_TEMPLATE);
        // loop through all External Files
        Iterator iterator = allTables.iterator();

        while (iterator.hasNext()) {
            BrowseMetadataInterface browseExtFile = (BrowseMetadataInterface) iterator.next();
            String publicType = (String)browseExtFile.get("PublicType");

            // update Status
            status.incrementTotalObjects();

            // Make sure the container exists
            String extFilePath = validateContainer(browseExtFile, status);

            boolean bAlreadyUpgraded = validatePublicObjectAttributes(browseExtFile, status);

            ChildServerInterface cTransaction = m_Server.newChild(true);
            boolean upgradeSuccess = false;

            try {
                // fetch the External File
                try {
                    MetadataInterface extFileSmartObject =
                            validateUpgradeInterface(cTransaction, browseExtFile, "ExternalFile");
                    if (extFileSmartObject instanceof UpgradeInterface) {
                        // Upgrade the External File
                        UpgradeInterface externalFileUp = (UpgradeInterface) extFileSmartObject;
                        executeUpgrade(status, browseExtFile, extFilePath, bAlreadyUpgraded, externalFileUp);
                        // Check the External File's path
                        validateFolder(extFilePath, extFileSmartObject, RB.getStringResource("ETLMigrationProcessor.typeName.ExternalFile.txt"));
                        upgradeSuccess = true;
                    } else
                        status.addErrorException(browseExtFile, new Exception("Error creating object of proper type"));
                } catch (Exception e) {
                    status.addErrorException(browseExtFile, e);
                }
            } finally {

                if (upgradeSuccess) {
                    status.incrementMigrationSuccess();
                    cTransaction.commit();
                } else {
                    status.incrementFailedMigrationVersion(browseExtFile.getName(), publicType);
                    cTransaction.rollback();
                }
            }
        }
    }

    /**
     * Perform Message Queue upgrade in ETL
     *
     * @throws RemoteException
     * @throws MdException
     * @throws ServiceException
     */
    public void migrateMessageQueue(ETLMigrationStatus status, Transformation messageQueue)
            throws RemoteException, ServiceException, MdException {
        // Only Transformation objects whose Id equals the given queue's id are returned. This pass
        // does not add to the total count, and it does not run the already-upgraded check.
        List allQueues =
                ETLMigrationUtility.getObjectsByMetadataTypeAndAttrValue(m_Server,
                        "Transformation",
                        TRANSFORMATION_TREES_TEMPLATE,
                        "Id",
                        messageQueue.getId());

        Iterator iterator = allQueues.iterator();
        while (iterator.hasNext()) {
            // get the smart object
            BrowseMetadataInterface browseMessageQueue = (BrowseMetadataInterface) iterator.next();
            String publicType = (String)browseMessageQueue.get("PublicType");

            // Make sure the container exists
            String queuePath = validateContainer(browseMessageQueue, status);
            // Fixed at false for queues, so executeUpgrade is never told that the object was
            // already upgraded.
            boolean bAlreadyUpgraded = false;

            ChildServerInterface cTransaction = m_Server.newChild(true);
            boolean upgradeSuccess = false;

            try {
                // fetch the Queue
                try {
                    MetadataInterface extFileSmartObject =
                            validateUpgradeInterface(cTransaction, browseMessageQueue, "MessageQueue");
                    if (extFileSmartObject instanceof UpgradeInterface) {
                        // Upgrade the Queue
                        UpgradeInterface messageQueueUp = (UpgradeInterface) extFileSmartObject;
                        executeUpgrade(status, browseMessageQueue, queuePath, bAlreadyUpgraded, messageQueueUp);
                        // Check the Queue's path
                        validateFolder(queuePath, extFileSmartObject, RB.getStringResource("ETLMigrationProcessor.typeName.MessageQueue.txt"));
                        upgradeSuccess = true;
                    } else
                        status.addErrorException(browseMessageQueue, new Exception("Error creating object of proper type"));
                } catch (Exception e) {
                    status.addErrorException(browseMessageQueue, e);
                }
            } finally {
                if (upgradeSuccess) {
                    status.incrementMigrationSuccess();
                    cTransaction.commit();
                } else {
                    status.incrementFailedMigrationVersion(browseMessageQueue.getName(), publicType);
                    cTransaction.rollback();
                }
            }
        }
    }

    /**
     * Perform Generated Transformation upgrade in ETL
     *
     * @throws RemoteException
     * @throws MdException
     * @throws ServiceException
     */
    public void migrateGeneratedTransforms(ETLMigrationStatus status) throws RemoteException, ServiceException, MdException {
        // Selects prototypes whose MetadataType attribute is TransformationStep2, the same query
        // that the removal in prep uses.
        List allTables = ETLMigrationUtility.getObjectsByMetadataTypeAndAttrValue(m_Server,
                "Prototype",
                PROTOTYPE_TREES_TEMPLATE,
                "MetadataType",
                "TransformationStep2");
        // loop through all Generated Transformations
        Iterator iterator = allTables.iterator();
        while (iterator.hasNext()) {
            BrowseMetadataInterface browseGenTxfrm = (BrowseMetadataInterface) iterator.next();

            // update Status
            status.incrementTotalObjects();
            // Read after the total is incremented; the order makes no difference, since only the
            // failure record uses it.
            String publicType = (String)browseGenTxfrm.get("PublicType");

            // Make sure the container exists
            String genTxfrmFolder = validateContainer(browseGenTxfrm, status);

            boolean bAlreadyUpgraded = validatePublicObjectAttributes(browseGenTxfrm, status);

            // fetch the transformation
            ChildServerInterface cTransaction = m_Server.newChild(true);
            boolean upgradeSuccess = false;

            try {
                try {
                    MetadataInterface generatedTransfromSO =
                            validateUpgradeInterface(cTransaction, browseGenTxfrm, "GeneratedTransform");
                    if (generatedTransfromSO instanceof UpgradeInterface) {
                        // Upgrade the Generated Transformation
                        UpgradeInterface generatedTxFrmUpgrade = (UpgradeInterface) generatedTransfromSO;
                        executeUpgrade(status, browseGenTxfrm, genTxfrmFolder, bAlreadyUpgraded, generatedTxFrmUpgrade);
                        // Check the Generated Transformation's path
                        validateFolder(genTxfrmFolder, generatedTransfromSO, RB.getStringResource("ETLMigrationProcessor.typeName.GeneratedTransform.txt"));
                        upgradeSuccess = true;
                    } else
                        status.addErrorException(browseGenTxfrm, new Exception("Error creating object of proper type"));
                } catch (Exception e) {
                    status.addErrorException(browseGenTxfrm, e);
                }
            } finally {
                if (upgradeSuccess) {
                    status.incrementMigrationSuccess();
                    cTransaction.commit();
                } else {
                    status.incrementFailedMigrationVersion(browseGenTxfrm.getName(), publicType);
                    cTransaction.rollback();
                }
            }
        }
    }

    /**
     * Fetches the object by its entity key. If the result is not upgradeable and its repository
     * entity is a PrimaryType, the method sets the given public type and the failed-upgrade usage
     * version, writes them with updateMetadataAll, and fetches again in the same child
     * transaction. The result is either the original object or the refetched one, and callers test
     * it for UpgradeInterface themselves. If the entity is not a PrimaryType, the original
     * non-upgradeable object is returned unchanged.
     */
    private MetadataInterface validateUpgradeInterface(ChildServerInterface cTransaction, BrowseMetadataInterface browseGenTxfrm, String publicType) throws RemoteException, MdException, ServiceException {
        MetadataInterface generatedTransfromSO =
                cTransaction.fetch(browseGenTxfrm.getISEntityKey(), true);
        if (!(generatedTransfromSO instanceof UpgradeInterface)) {
            Object reposObj = generatedTransfromSO.getRepositoryEntity();
            if (reposObj instanceof PrimaryType) {
                PrimaryType jOMAObject = (PrimaryType) reposObj;

                jOMAObject.setPublicType(publicType);
                jOMAObject.setUsageVersion(FAILED_UPGRADE_VERSION.encode());
                // Id and metadata type are read before the update so that the refetch key can be
                // built from them.
                String id = jOMAObject.getId();
                String type = jOMAObject.getCMetadataType();
                jOMAObject.updateMetadataAll();

                // The key joins id and metadata type with a slash, so an id X on a Table entity
                // gives the key "X/Table".
                generatedTransfromSO = cTransaction.fetch(id + '/' + type, true);
            }
        }
        return generatedTransfromSO;
    }


    /**
     * Perform the removal of the DI Studio generated transformations
     *
     * @throws RemoteException
     * @throws MdException
     * @throws ServiceException
     */
    private void removePreviousVersionGeneratedTransforms(ETLMigrationStatus status)
            throws RemoteException, ServiceException, MdException {

        // Returns every TransformationStep2 prototype; the DI Studio GUID check below decides
        // which of them are deleted.
        List allTables = ETLMigrationUtility.getObjectsByMetadataTypeAndAttrValue(m_Server,
                "Prototype",
                PROTOTYPE_TREES_TEMPLATE,
                "MetadataType",
                "TransformationStep2");

        // loop through all Generated Transformations
        Iterator iterator = allTables.iterator();
        while (iterator.hasNext()) {
            BrowseMetadataInterface browseGenTxfrm = (BrowseMetadataInterface) iterator.next();

            // update Status
            status.incrementTotalObjects();

            // fetch the transformation
            ChildServerInterface cTransaction = m_Server.newChild(true);
            // Set to true only when an object was actually deleted, so prototypes outside the GUID
            // list, or not removed, are rolled back.
            boolean bChanges = false;

            // No catch here: a failed fetch rolls back and then propagates, which ends the loop
            // and prep.
            try {
                MetadataInterface generatedTransformSO =
                        cTransaction.fetch(browseGenTxfrm.getISEntityKey(), true);

                // Get ahold of the prototype
                Object re = generatedTransformSO.getRepositoryEntity();
                // Entities that are not a Prototype are skipped silently, but they still count
                // toward the total.
                if (re instanceof Prototype) {
                    Prototype genTxfrmPrototype = (Prototype) re;

                    String currentObjectGUID = MacroPluginUtilities.getGuid(genTxfrmPrototype);

                    if (isDIStudioGUID(currentObjectGUID)) {
                        bChanges = deleteGeneratedTransformation(status, browseGenTxfrm, generatedTransformSO, genTxfrmPrototype);
                    }
                }
            } finally {
                if (bChanges) {
                    cTransaction.commit();
                } else {
                    cTransaction.rollback();
                }
            }
        }
    }

    /**
     * Adds to the deleted count before checking isPreviousVersionRemovable, so the count includes
     * objects left in place when removal is off or fails. Returns true only when delete()
     * returned, which tells the caller to commit.
     */
    private boolean deleteGeneratedTransformation(ETLMigrationStatus status, BrowseMetadataInterface browseTxfm, MetadataInterface generatedTransformSO, Prototype genTxfrmPrototype) {
        boolean bChanges = false;
        status.incrementDeletedObjects();
        try {
            if (isPreviousVersionRemovable()) {
                m_logger.debug("Setting public type and usage version to ensure proper delete");
                // The type and usage version are written with updateMetadataAll before delete() is
                // called on the smart object.
                genTxfrmPrototype.setPublicType("GeneratedTransform");
                genTxfrmPrototype.setUsageVersion(FAILED_UPGRADE_VERSION.encode());
                genTxfrmPrototype.updateMetadataAll();

                // Remove the Generated Transformation
                m_logger.info(Message.format(RB.getStringResource("ETLMigraitonProcessor.RemovingGeneratedTransformation.fmt"),
                        generatedTransformSO.getName()));
                generatedTransformSO.delete();

                bChanges = true;
            }
        } catch (RemoteException e) {
            // Each of the three checked exceptions is recorded and the method returns false, so
            // the caller rolls back; an unchecked exception is not caught and reaches the caller.
            status.addErrorException(browseTxfm, e);
        } catch (ServiceException e) {
            status.addErrorException(browseTxfm, e);
        } catch (MdException e) {
            status.addErrorException(browseTxfm, e);
        }
        return bChanges;
    }

    /**
     * Linear scan that stops at the first match; a null GUID never matches, because equals(null)
     * returns false.
     */
    private boolean isDIStudioGUID(String currentObjectGUID) {
        boolean returnValue = false;
        for (int i = 0; i < DI_STUDIO_GUIDS.length && !returnValue; i++) {
            String diGUID = DI_STUDIO_GUIDS[i];

            if (diGUID.equals(currentObjectGUID)) {
                returnValue = true;
            }

        }

        return returnValue;
    }

    /**
     * Perform Job upgrade in ETL
     *
     * @throws RemoteException
     * @throws MdException
     * @throws ServiceException
     */
    public void migrateJobs(ETLMigrationStatus status) throws RemoteException, ServiceException, MdException {
        // Jobs get three skip checks before the usual per-object upgrade flow.
        List allJobs = ETLMigrationUtility.getAllObjectsByMetadataType(m_Server, "Job", JOB_TREES_TEMPLATE);
        // loop through all Jobs
        Iterator iterator = allJobs.iterator();
        // A prefix match, so a subtype such as "Job.Foo" is skipped, while plain "Job" does not
        // match because it lacks the dot.
        String excludedJobTypes = "Job.";
        while (iterator.hasNext()) {
            double usageVersion;
            BrowseMetadataInterface browseJob = (BrowseMetadataInterface) iterator.next();
            String publicType = (String)browseJob.get("PublicType");
            String transformRole = (String)browseJob.get("TransformRole");
            // update Status
            status.incrementTotalObjects();
            String sUsage = (String)browseJob.get("UsageVersion");
            try {
                // A missing or non-numeric UsageVersion counts as 0; for example "2.5" parses to
                // 2.5, and "abc" falls to 0.
                usageVersion = (sUsage == null) ? 0 : Double.parseDouble(sUsage);
            } catch (NumberFormatException e) {
                usageVersion = 0;
            }

            // The checks run in order: scheduler role, then the subtype prefix, then a nonzero
            // usage version on a type other than exactly "Job". A skipped job is counted as not
            // attempted, and no transaction is opened for it.
            if (SCHEDULER_BRIDGE_JOB.equalsIgnoreCase(transformRole)) {
                status.incrementMigrationNotAttempted(browseJob.getName(), SCHEDULER_BRIDGE_JOB);
                ETLMigrationUtility.getLogger().info("Skipping Scheduler Bridge Job: \"" +
                        browseJob.getName() + "\"");
            } else if (publicType != null && publicType.startsWith(excludedJobTypes)) {
                // The reason recorded is the job's own public type, such as "Job.Foo".
                status.incrementMigrationNotAttempted(browseJob.getName(), publicType);
                ETLMigrationUtility.getLogger().info("Skipping Job subtype " + publicType +
                        " named: \"" + browseJob.getName() + "\"");
            } else if (usageVersion > 0 && !"Job".equals(publicType)) {
                // For example, public type "Job" with usage 3.0 is still upgraded, while any other
                // public type with usage 1.0 is skipped; a null type with usage 0 proceeds.
                status.incrementMigrationNotAttempted(browseJob.getName(), publicType);
                ETLMigrationUtility.getLogger().info("the object named " +
                        browseJob.getName() + " of type " + publicType +
                        " has the nonzero UsageVersion " +
                        usageVersion +
                        " and will not be upgraded");
            } else {
                // Make sure the container exists
                String jobFolder = validateContainer(browseJob, status);

                // From here on, the flow matches the other passes, with "Job" as the type used for
                // stamping.
                boolean bAlreadyUpgraded = validatePublicObjectAttributes(browseJob, status);

                // fetch the Job
                ChildServerInterface cTransaction = m_Server.newChild(true);
                boolean upgradeSuccess = false;

                try {
                    try {
                        MetadataInterface jobSmartObject =
                                validateUpgradeInterface(cTransaction, browseJob, "Job");
                        if (jobSmartObject instanceof UpgradeInterface) {
                            // Upgrade the Job
                            UpgradeInterface jobUp = (UpgradeInterface) jobSmartObject;

                            executeUpgrade(status, browseJob, jobFolder, bAlreadyUpgraded, jobUp);
                            // Check the Job's path
                            validateFolder(jobFolder, jobSmartObject, RB.getStringResource("ETLMigrationProcessor.typeName.Job.txt"));
                            upgradeSuccess = true;
                        } else {
                            // The wrong-type case is reported here, and the finally block records
                            // the failure.
                            status.addErrorException(browseJob, new Exception("Error creating object of proper type"));
                        }
                    } catch (Exception e) {
                        status.addErrorException(browseJob, e);
                    } catch (Throwable e) {
                        // Errors are recorded here as well as exceptions, so for jobs nothing
                        // thrown inside the upgrade escapes the loop; the other passes catch only
                        // Exception.
                        status.addErrorException(browseJob, e);
                    }
                } finally {
                    // Exactly one success or one failure is counted for each job that reached this
                    // point, with a matching commit or rollback.
                    if (upgradeSuccess) {
                        status.incrementMigrationSuccess();
                        cTransaction.commit();
                    } else {
                        status.incrementFailedMigrationVersion(browseJob.getName(), publicType);
                        cTransaction.rollback();
                    }
                }
            }
        }
    }

    /**
     * Check and log the path of the specified metadata object
     *
     * @param folderName    - Folder name; nothing is checked when empty
     * @param smartObject   - Metadata object to check
     * @param typeName      - Metadataobject type (used for logging purposes)
     * @throws ServiceException
     * @throws RemoteException
     */
    private void validateFolder(String folderName, MetadataInterface smartObject, String typeName) throws ServiceException, RemoteException {
        // A null or empty folder skips the check entirely. A missing PathUrl only logs a warning
        // and never throws, so it cannot turn a success into a failure.
        if ((folderName != null) && (folderName.length() > 0)) {
            // Validate the object's location
            PathUrl jobPath = smartObject.getPathUrl();
            if (jobPath == null)
                m_logger.warn(Message.format(RB.getStringResource("ETLMigrationProcessor.invalidPathUrl.fmt"),
                        typeName,
                        smartObject.getName()));
            else
                m_logger.debug("Processed \"" + jobPath.getAbsolutePath() + "\"");

        }
    }

    /**
     * Returns the live list itself, with statuses in the order migrate and prep added them.
     */
    public List getStatusList() {
        return m_status;
    }

    /**
     * Deletes every software component whose ClassIdentifier equals the old class. It has no GUID
     * filter and no isPreviousVersionRemovable check, and each deletion gets its own child
     * transaction.
     */
    private void removeOldSoftwareComponent(ETLMigrationStatus status)
            throws RemoteException, ServiceException, MdException {

        List sftwreComps = ETLMigrationUtility.getObjectsByMetadataTypeAndAttrValue(m_Server,
                "SoftwareComponent",
                SOFTWARE_COMPONENT_TREES_TEMPLATE,
                "ClassIdentifier",
                OLD_SOFTWARE_COMPONENT_CLASS);

        // loop through all Software Components
        Iterator iterator = sftwreComps.iterator();
        while (iterator.hasNext()) {
            BrowseMetadataInterface browseGenTxfrm = (BrowseMetadataInterface) iterator.next();

            // update Status
            status.incrementTotalObjects();

            // fetch the software component
            ChildServerInterface cTransaction = m_Server.newChild(true);
            boolean bChanges = false;

            // No catch here either: a failed fetch or delete rolls back and then propagates out of
            // prep.
            try {
                MetadataInterface softwareCompDI =
                        cTransaction.fetch(browseGenTxfrm.getISEntityKey(), true);

                m_logger.info(Message.format(RB.getStringResource("ETLMigraitonProcessor.RemovingSoftwareComponent.fmt"),
                        softwareCompDI.getName()));
                softwareCompDI.delete();
                // Set only after delete() returns, so the commit happens only for a completed
                // deletion.
                bChanges = true;
            } finally {
                if (bChanges) {
                    cTransaction.commit();
                } else {
                    cTransaction.rollback();
                }
            }
        }
    }
}
