package com.ralnoro.etl.migration.batch;

import com.ralnoro.metadata.logical.batch.BatchDriver;

import org.apache.commons.cli.Options;

/**
 * The command line options of the ETL migration tool: its actions (-clean, -migrate,
 * -migrateData, -fix), -analyze to report without changing anything, and -debug, with the batch
 * driver's connection, repository, log and help options.
 */
public class BatchETLMigrationOptions extends Options
{
    public BatchETLMigrationOptions()
    {
        addOption( "clean", false, "Remove the previous versions of generated transformations and the old software component");
        addOption( "migrate", false, "Upgrade generated transformations and jobs to the current version");
        addOption( "migrateData", false, "Also upgrade tables and external files");
        addOption( "fix", false, "Upgrade only the objects whose public type or usage version is not valid");
        addOption( "analyze", false, "Report what the other options would do, without changing the repository");
        addOption( "debug", false, "Write debug messages to the log");
        BatchDriver.addDriverOptions( this);
    }
}
