/*
 * Tests the lookup transform, which copies its source to a target while looking up values by key
 * in other tables. The first test builds a source, two lookup tables and target, error and
 * exception tables, and checks that a missing key mapping blocks the code. It then checks the hash
 * object code, the default condition actions, the exception output, and that a reload gives the
 * same step code. The other tests cover an abort condition when a source column is renamed, and a
 * table that keeps the error port after another takes the target port.
 */
package com.ralnoro.etl.models.job.transforms.lookup;

import static com.ralnoro.etl.models.ModelTestSupport.col;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;

class LookupTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void looksUpTwoTablesAndActsOnFailedLookups() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "CUSTOMERS", "CUSTID:10", "CITY:20", "AMOUNT");
        IPhysicalTable cities = s.table( lib, "CITIES", "CITY:20", "REGION:12");
        IPhysicalTable accts = s.table( lib, "ACCOUNTS", "CUSTID:10", "ACCT:8");
        IPhysicalTable tgt = s.table( lib, "CUST_REGION", "CUSTID:10", "AMOUNT", "REGION:12", "ACCT:8");
        IPhysicalTable err = s.table( lib, "LKP_ERRORS", "CUSTID:10", "CITY:20", "AMOUNT");
        IPhysicalTable exc = s.table( lib, "LKP_EXCEPTIONS", "CUSTID:10", "CITY:20", "etls_exception_cond:32",
            "etls_exception_action:32", "etls_lookup_table:41");
        // source port and two lookup ports, each lookup with the default condition actions of
        // the repository's templates
        LookupTransformModel lt = (LookupTransformModel) s.transform( LookupTransformModel.getTransformTypeID());
        // addInput adds the port that the second lookup table takes; the second test has one
        // lookup and does without it.
        lt.addDefaultSettings();
        lt.addInput();
        lt.setSourceTable( src);
        // Lookup tables go on ports 1 and 2, and getLookupMappings lists them in that order: index
        // 0 for CITIES, index 1 for ACCOUNTS.
        lt.addLookupTable( 1, cities);
        lt.addLookupTable( 2, accts);
        // The transform's default target is replaced by CUST_REGION, so the keep list checked
        // below is that table's columns.
        lt.replaceTargetTable( (ITable) lt.getDataTargets()[ 0], tgt, null, new Integer[] { new Integer( 0) });
        lt.setErrorTable( err);
        LookupMapping m1 = (LookupMapping) lt.getLookupMappings().get( 0);
        // CITIES gets a data mapping but no key mapping yet, which is the incomplete case the
        // first code check expects.
        m1.getDataMappings().addMapping( new IColumn[] { col( cities, "REGION") }, new IColumn[] { col( tgt, "REGION") });
        LookupMapping m2 = (LookupMapping) lt.getLookupMappings().get( 1);
        m2.getKeyMappings().addMapping( new IColumn[] { col( src, "CUSTID") }, new IColumn[] { col( accts, "CUSTID") });
        m2.getDataMappings().addMapping( new IColumn[] { col( accts, "ACCT") }, new IColumn[] { col( tgt, "ACCT") });
        lt.mapColumns();
        // The five condition action sets come from the default settings and are already present
        // before any code is generated.
        assertEquals( 5, m1.getConditionActionSets().length);

        // the first lookup has no key yet
        String code = s.code();
        assertTrue( code.contains( "/* The lookup table CITIES has no key mapping from the source table.  */"), code);
        assertFalse( code.contains( "declare hash"), code);

        // Once the key is added the step is complete, and code for both lookups is generated.
        m1.getKeyMappings().addMapping( new IColumn[] { col( src, "CITY") }, new IColumn[] { col( cities, "CITY") });
        code = s.code();
        // CITIES becomes hash h0, loaded from its libref-qualified name; ACCOUNTS, the second
        // lookup, becomes h1.
        assertTrue( code.contains( "declare hash h0(dataset: \"stage.CITIES\", hashexp: exponent);"), code);
        assertTrue( code.contains( "h0.defineKey( \"CITY\");"), code);
        assertTrue( code.contains( "h1.defineData( \"ACCT\");"), code);
        // ACCOUNTS is searched with the source's CUSTID because its key mapping runs from
        // CUSTOMERS.CUSTID.
        assertTrue( code.contains( "rc1 = h1.find(key: CUSTID);"), code);
        // the default condition actions: abort when a lookup table is missing or empty, else
        // write the row to the error table and set the looked up values to missing
        assertTrue( code.contains( "abort 3;"), code);
        // Failed lookups write the row to the error table and set the looked-up column to missing,
        // while abort 3 covers a missing or empty lookup table.
        assertTrue( code.contains( "output stage.LKP_ERRORS;"), code);
        assertTrue( code.contains( "call missing (REGION);"), code);
        // No exception table is set yet, so nothing is written to one.
        assertFalse( code.contains( "output stage.LKP_EXCEPTIONS;"), code);
        // the looked up values reach the target
        assertTrue( code.contains( "keep CUSTID AMOUNT REGION ACCT;"), code);

        // With an exception table set, the code also writes to it and records which lookup table
        // failed in etls_lookup_table.
        lt.setExceptionTable( exc);
        code = s.code();
        assertTrue( code.contains( "output stage.LKP_EXCEPTIONS;"), code);
        assertTrue( code.contains( "etls_lookup_table = \"stage.ACCOUNTS\";"), code);

        LookupTransformModel back = (LookupTransformModel) s.saveAndLoad()[ 0];
        assertEquals( "CUSTOMERS", back.getSourceTable().getName());
        assertEquals( "LKP_ERRORS", back.getErrorTable().getName());
        assertEquals( "LKP_EXCEPTIONS", back.getExceptionTable().getName());
        assertEquals( 2, back.getLookupMappings().size());
        LookupMapping m1Back = (LookupMapping) back.getLookupMappings().get( 0);
        assertEquals( "CITIES", m1Back.getLookupTable().getName());
        assertEquals( 1, m1Back.getKeyMappings().getMappings().length);
        assertEquals( 1, m1Back.getDataMappings().getMappings().length);
        assertEquals( 5, m1Back.getConditionActionSets().length);
        // The reloaded job is generated with a new environment on the same server. Both texts are
        // then cut at the step header, and each word of W followed by four or more digits or
        // capitals is replaced by W, so differing work table names don't fail the comparison.
        String codeBack = back.getJob().getCompleteCode( new com.ralnoro.etl.models.job.impl.CodeGenerationEnvironment( s.server)).getGeneratedCode().toString();
        // the same step as before the save (but for the name of its work table)
        assertEquals( code.substring( code.indexOf( "/*---- Look up")).replaceAll( "\\bW[0-9A-Z]{4,}\\b", "W"),
            codeBack.substring( codeBack.indexOf( "/*---- Look up")).replaceAll( "\\bW[0-9A-Z]{4,}\\b", "W"));
    }

    @Test
    void writesFailedLookupsToTheTempErrorTableWhenASourceColumnIsRenamed() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "CUSTOMERS", "CUSTID:10", "CITY:20", "AMOUNT");
        IPhysicalTable cities = s.table( lib, "CITIES", "CITY:20", "REGION:12");
        IPhysicalTable tgt = s.table( lib, "CUST_REGION", "CUSTID:10", "AMT", "REGION:12");
        IPhysicalTable err = s.table( lib, "LKP_ERRORS", "CUSTID:10", "CITY:20", "AMOUNT");
        LookupTransformModel lt = (LookupTransformModel) s.transform( LookupTransformModel.getTransformTypeID());
        lt.addDefaultSettings();
        lt.setSourceTable( src);
        lt.addLookupTable( 1, cities);
        // The target has AMT where the source has AMOUNT, unlike the error table, which keeps
        // AMOUNT.
        lt.replaceTargetTable( (ITable) lt.getDataTargets()[ 0], tgt, null, new Integer[] { new Integer( 0) });
        lt.setErrorTable( err);
        LookupMapping m = (LookupMapping) lt.getLookupMappings().get( 0);
        m.getKeyMappings().addMapping( new IColumn[] { col( src, "CITY") }, new IColumn[] { col( cities, "CITY") });
        m.getDataMappings().addMapping( new IColumn[] { col( cities, "REGION") }, new IColumn[] { col( tgt, "REGION") });
        // mapColumns runs first, and the AMOUNT to AMT mapping is added by hand afterwards because
        // the names differ.
        lt.mapColumns();
        // AMOUNT goes to AMT, so the error rows (with AMOUNT) are written to a work table first
        lt.addMapping( new IColumn[] { col( src, "AMOUNT") }, new IColumn[] { col( tgt, "AMT") }, "ONETOONE", null);
        // a failed lookup also aborts the step, after writing the row to the error table
        m.addConditions( java.util.Arrays.asList( new Object[] {
            java.util.Arrays.asList( new Object[] { "DIS_SETLOOKUPNOFOUND", "DIS_ABORT", java.util.Arrays.asList( new Object[] { "3" }) }) }));
        // With the renamed column, the error table is not written directly in the step, while the
        // added condition still emits abort 3.
        String code = s.code();
        assertTrue( code.contains( "abort 3;"), code);
        assertFalse( code.contains( "output stage.LKP_ERRORS;"), code);
    }

    @Test
    void keepsWritingATableThatStaysOnTheErrorPort() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable out = s.table( lib, "LKP_OUT", "CUSTID:10", "CITY:20");
        IPhysicalTable tgt = s.table( lib, "CUST_REGION", "CUSTID:10", "CITY:20");
        LookupTransformModel lt = (LookupTransformModel) s.transform( LookupTransformModel.getTransformTypeID());
        lt.addDefaultSettings();
        // LKP_OUT is put on the target port and then also on the error port, so one table holds
        // both ports.
        lt.setTargetTable( out);
        lt.setErrorTable( out);
        // another table takes the target port; the first one stays on the error port
        lt.setTargetTable( tgt);
        // After CUST_REGION takes the target port, LKP_OUT stays on the error port, and both
        // tables keep the transform among their producers.
        assertSame( out, lt.getErrorTable());
        assertTrue( out.containsInProducerTransforms( lt));
        assertTrue( tgt.containsInProducerTransforms( lt));
    }
}
