/*
 * Runs the migration tool's main class in a child JVM whose working directory is the test's
 * temporary folder, and keeps its exit code and its merged console output. Most tests first copy
 * the bundled repository resource into that folder, so a run changes only the copy. After a run,
 * the copy is read back into attribute maps keyed by object name, and the log that the run writes
 * to the folder is searched for report lines.
 */
package com.ralnoro.etl.migration.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The batch ETL migration tool, started from its main (in its own JVM, as it ends with
 * System.exit) on a copy of a repository file holding objects of an earlier release.
 */
class BatchETLMigrationTest
{
    /**
     * JUnit gives each test a fresh folder. It is the child's working directory, the home of the
     * repository copy and the -log target, so log() sees only this test's files.
     */
    @TempDir
    Path dir;

    /** The exit code and the console output of one run. */
    private static final class Run
    {
        /**
         * The value from waitFor, read after all output has been consumed.
         */
        int rc;
        /**
         * Every line of stdout and stderr joined with "\n", with no trailing newline.
         */
        String out;
    }

    private Run run(String... args) throws Exception
    {
        List<String> cmd = new ArrayList<>();
        // The java launcher of the running JVM with the same class path, so the child loads the
        // compiled tool and the test resources.
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(BatchETLMigration.class.getName());
        for (String arg : args)
            cmd.add(arg);
        // Merging stderr into stdout lets error messages show in out and in the assertion
        // messages.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        Run run = new Run();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)))
        {
            // Output is read to its end before waitFor, so the child cannot block on a full pipe
            // while the parent waits for it to exit.
            run.out = in.lines().collect(Collectors.joining("\n"));
        }
        run.rc = p.waitFor();
        return run;
    }

    private Path repository() throws IOException
    {
        Path repos = dir.resolve("old-objects.repos");
        try (InputStream in = getClass().getResourceAsStream("/com/ralnoro/etl/migration/old-objects.repos"))
        {
            // REPLACE_EXISTING makes a second copy into the same folder overwrite the first
            // instead of failing.
            Files.copy(in, repos, StandardCopyOption.REPLACE_EXISTING);
        }
        return repos;
    }

    /** The attributes of each object of the repository file, by object name. */
    private static Map<String, Map<String, String>> objects(Path repos) throws IOException
    {
        Map<String, Map<String, String>> objects = new HashMap<>();
        Map<String, String> attrs = null;
        for (String line : Files.readAllLines(repos, StandardCharsets.UTF_8))
        {
            // The limit of 3 keeps any tabs in a value inside the third field. Example:
            // "object\tA5000001.A0000002\tJob" gives type Job for the new map.
            String[] f = line.split("\t", 3);
            if (f[0].equals("object"))
            {
                attrs = new HashMap<>();
                attrs.put("type", f[2]);
            }
            else if (f[0].equals("attr") && attrs != null)
            {
                // Attributes attach to the latest object record, and attr lines before any object
                // are skipped. An attribute with no third field gets the empty string.
                attrs.put(f[1], f.length > 2 ? f[2] : "");
                // An object is listed only once its Name attribute is read. A later object with
                // the same name replaces the earlier entry.
                if (f[1].equals("Name"))
                    objects.put(f[2], attrs);
            }
        }
        return objects;
    }

    private String log() throws IOException
    {
        try (java.util.stream.Stream<Path> files = Files.list(dir))
        {
            // Files.list has no set order, so with several matching logs any one may be returned.
            // get() throws NoSuchElementException when the run wrote none.
            Path log = files.filter(f -> f.getFileName().toString().startsWith("ETLMigration_")).findFirst().get();
            return new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
        }
    }

    private static double version(Map<String, String> attrs)
    {
        String v = attrs.get("UsageVersion");
        // A missing or empty UsageVersion counts as 0, as checked for "Nightly flow". Otherwise
        // "1000000" parses to 1000000.0.
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    @Test
    void noArgumentsShowTheHelp() throws Exception
    {
        Run run = run();
        assertEquals(0, run.rc, run.out);
        assertTrue(run.out.contains("usage: BatchETLMigration"), run.out);
        assertTrue(run.out.contains("-migrate"), run.out);
        assertTrue(run.out.contains("-repository <file>"), run.out);
        // The help text names -migrate but never -migrateData.
        assertFalse(run.out.contains("-migrateData"), run.out);
    }

    /** An unknown option, alone or after a valid one, ends the run with exit code 8 and changes nothing. */
    @Test
    void anUnknownOptionExitsWith8() throws Exception
    {
        Path repos = repository();
        byte[] before = Files.readAllBytes(repos);
        // Both cases are checked: a lone unknown option, and a truncated "-migrat" after valid
        // options.
        for (Run run : new Run[] { run("-bogus"), run("-repository", repos.toString(), "-clean", "-migrat") })
        {
            assertEquals(8, run.rc, run.out);
            assertTrue(run.out.contains("The command line options are not valid."), run.out);
        }
        // Comparing bytes shows that neither failing run wrote to the repository copy.
        assertTrue(java.util.Arrays.equals(before, Files.readAllBytes(repos)));
    }

    @Test
    void analyzeAloneSelectsNoActionAndShowsTheHelp() throws Exception
    {
        Run run = run("-analyze");
        assertEquals(0, run.rc, run.out);
        assertTrue(run.out.contains("usage: BatchETLMigration"), run.out);
    }

    @Test
    void aDamagedRepositoryFailsTheRunWithExitCode8() throws Exception
    {
        Path repos = dir.resolve("damaged.repos");
        // The second line has no tab-separated record kind, so reading the file must fail.
        Files.write(repos, "object\tA5000001.A0000002\tJob\nnot a record\nend\n".getBytes(StandardCharsets.UTF_8));
        Run run = run("-repository", repos.toString(), "-log", dir.toString(), "-migrate");
        assertEquals(8, run.rc, run.out);
        assertTrue(run.out.contains("ETL migration failed:"), run.out);
    }

    @Test
    void cleanRemovesTheOldGeneratedTransformAndSoftwareComponent() throws Exception
    {
        Path repos = repository();
        Run run = run("-repository", repos.toString(), "-log", dir.toString(), "-clean");
        assertEquals(0, run.rc, run.out);
        Map<String, Map<String, String>> objects = objects(repos);
        assertFalse(objects.containsKey("Old extract"));
        assertFalse(objects.containsKey("ETL Job Designer"));
        // a generated transformation of the user's own stays
        assertTrue(objects.containsKey("Summarize orders"));
        assertTrue(log().contains("Removing the old software component \"ETL Job Designer\""));
    }

    @Test
    void migrateUpgradesTablesFilesTransformsAndJobs() throws Exception
    {
        Path repos = repository();
        // Both flags are given, so tables and files are upgraded along with transforms and jobs.
        Run run = run("-repository", repos.toString(), "-log", dir.toString(), "-migrate", "-migrateData");
        // "Load customers" carries the mark of an upgrade that failed before: listed as failed
        assertEquals(4, run.rc, run.out);
        Map<String, Map<String, String>> objects = objects(repos);
        // Each pair is an object name and the PublicType it must carry after the run. All six must
        // reach version 1000000.0.
        String[][] upgraded = { { "ORDERS", "Table" }, { "orders.csv", "ExternalFile" },
            { "Old extract", "GeneratedTransform" }, { "Summarize orders", "GeneratedTransform" },
            { "Load orders", "Job" }, { "Load customers", "Job" } };
        for (String[] object : upgraded)
        {
            Map<String, String> attrs = objects.get(object[0]);
            assertEquals(object[1], attrs.get("PublicType"), object[0]);
            assertEquals(1000000.0, version(attrs), object[0]);
        }
        assertEquals(0.0, version(objects.get("Nightly flow")));
        String log = log();
        assertTrue(log.contains("-#- BEGIN JOB STATUS REPORT -#-"), log);
        assertTrue(log.contains("\"Nightly flow\" (SCHEDULER_BRIDGE_JOB)"), log);
        assertTrue(log.contains("1 job(s) found for which migration has failed"), log);

        // all objects are now current: a second run has nothing failing
        assertEquals(0, run("-repository", repos.toString(), "-log", dir.toString(), "-migrate", "-migrateData").rc);
    }

    @Test
    void analyzeWithMigrateUpgradesNothing() throws Exception
    {
        Path repos = repository();
        Run run = run("-repository", repos.toString(), "-log", dir.toString(), "-migrate", "-analyze");
        assertEquals(4, run.rc, run.out);
        Map<String, Map<String, String>> objects = objects(repos);
        // These four objects still read 5000.0 afterwards, which shows that -analyze kept the
        // upgrade from being written.
        for (String name : new String[] { "Old extract", "Summarize orders", "Load orders", "Load customers" })
            assertEquals(5000.0, version(objects.get(name)), name);
        // without -migrateData tables are not looked at
        assertFalse(objects.get("ORDERS").containsKey("PublicType"));
        assertTrue(log().contains("Executing analyze for migration of ETL objects"));
    }
}
