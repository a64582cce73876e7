/*
 * Tests the SQL merge step. The first test builds a library on a database schema and connects
 * source and target through the adapter's TARGET_PORT. It sets the key mapping and the update and
 * insert assignments, then checks that s.code() writes a MERGE inside an explicit connect block.
 * It also checks that a save and reload keep one mapping and one expression in each assignment
 * list. The second test checks that a table added to an inline subquery of the merge query is
 * among getAllQuerySourceTables, and that it drops out once removed from that subquery.
 */
package com.ralnoro.wadmin.transforms.sql.merge;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDatabaseSchema;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;
import com.ralnoro.wadmin.transforms.sql.SqlJobSupport;

class SQLMergeTransformTest
{
    @TempDir
    File dir;

    @Test
    void mergesIntoAnOracleTargetAndKeepsItsSettings() throws Exception
    {
        SqlJobSupport s = new SqlJobSupport( dir);
        IServer oracle = s.factory.createServer( "A5000001.SV000002");
        oracle.setName( "Oracle");
        oracle.setProductName( "Oracle");
        IDatabaseSchema schema = s.factory.createNewDatabaseSchema( s.job.getID());
        schema.setSchemaName( "SALES");
        schema.setServer( oracle);
        // The library is built by hand here, not with s.library, so it can get its name, libref,
        // engine and schema before s.save stores it.
        ILibrary ora = s.factory.createNewLibrary( s.job.getID());
        ora.setName( "ora");
        ora.setLibref( "ora");
        ora.setEngine( "ORACLE");
        ora.setDatabaseSchema( schema);
        ISASClientConnection connection = s.factory.createSASClientConnection( "A5000001.CC000001");
        connection.setServer( oracle);
        ora.setLibraryConnection( connection);
        s.save( ora);
        // Both tables are in the library on schema SALES, so the expected MERGE names them
        // SALES.CUSTOMERS and SALES.NEW_CUST, not by the libref ora.
        IPhysicalTable src = s.table( ora, "NEW_CUST", "CUSTID", "NAME:20");
        IPhysicalTable tgt = s.table( ora, "CUSTOMERS", "CUSTID", "NAME:20");
        SQLMergeTransformModel merge = (SQLMergeTransformModel) s.transform( SQLMergeTransformModel.getTransformTypeID());
        IDiagramNodeAdapter adapter = s.adapter( merge);
        assertTrue( adapter instanceof SQLMergeTransformAdapter);
        // The same TARGET_PORT constant serves both the input connection and the output
        // connection.
        assertTrue( adapter.connectToInput( src, SQLMergeTransformAdapter.TARGET_PORT));
        assertTrue( adapter.connectToOutput( tgt, SQLMergeTransformAdapter.TARGET_PORT));
        // With the source table used directly, the expected USING clause is SALES.NEW_CUST itself,
        // not a subquery.
        merge.setUsingSourceTable( true);
        // This single mapping of CUSTID to CUSTID becomes the ON condition NEW_CUST.CUSTID =
        // CUSTOMERS.CUSTID.
        merge.addMapping( new IColumn[] { SqlJobSupport.col( src, "CUSTID") }, new IColumn[] { SqlJobSupport.col( tgt, "CUSTID") });
        // The update assignment yields CUSTOMERS.NAME= NEW_CUST.NAME. The insert assignment yields
        // the column list (CUSTOMERS.CUSTID) with values (NEW_CUST.CUSTID).
        SqlJobSupport.condition( merge.getUpdateSetStatementObject(), SqlJobSupport.col( tgt, "NAME"), "=", "NEW_CUST.NAME");
        SqlJobSupport.condition( merge.getInsertSetStatementObject(), SqlJobSupport.col( tgt, "CUSTID"), "=", "NEW_CUST.CUSTID");
        // The expected code opens with connect to ORACLE and closes with by ORACLE, so isOracle
        // must hold for this library setup.
        assertTrue( merge.isOracle());

        String code = s.code();
        assertTrue( code.contains( "%macro etls_sql_merge;"), code);
        assertTrue( code.matches( "(?s).*connect to ORACLE.*execute\\s+\\(\\s+MERGE INTO\\s+SALES.CUSTOMERS\\s+USING\\s+SALES.NEW_CUST"
                                  + "\\s+ON\\s+\\(\\s*NEW_CUST.CUSTID = CUSTOMERS.CUSTID\\s*\\)"
                                  + "\\s+WHEN MATCHED THEN UPDATE\\s+set\\s+CUSTOMERS.NAME= NEW_CUST.NAME"
                                  + "\\s+WHEN NOT MATCHED THEN INSERT\\s+\\(\\s*CUSTOMERS.CUSTID\\s*\\)\\s+values\\s+\\(\\s*NEW_CUST.CUSTID\\s*\\)"
                                  + "\\s+\\) by ORACLE;.*"), code);

        // The reload must keep exactly the one mapping and the one expression in each of the
        // update and insert lists set above.
        SQLMergeTransformModel reopened = (SQLMergeTransformModel) s.saveAndLoad()[ 0];
        assertEquals( 1, reopened.getMappings().length);
        assertEquals( 1, reopened.getUpdateSetStatementObject().getBooleanExpressions().length);
        assertEquals( 1, reopened.getInsertSetStatementObject().getBooleanExpressions().length);
    }

    @Test
    void aTableTakenOutOfANestedSubqueryIsNoLongerAMergeSource() throws Exception
    {
        SqlJobSupport s = new SqlJobSupport( dir);
        ILibrary lib = s.library( "mart", "BASE");
        IPhysicalTable src = s.table( lib, "NEW_CUST", "CUSTID", "NAME:20");
        SQLMergeTransformModel merge = (SQLMergeTransformModel) s.transform( SQLMergeTransformModel.getTransformTypeID());
        // The subquery comes from the merge query, but the table is added to the subquery.
        // getAllQuerySourceTables must therefore reach sources nested in subqueries.
        ISubquery inner = merge.getMergeQuery().createNewInlineSubquery();
        ISourceTable source = inner.addQuerySourceTable( src);
        assertTrue( Arrays.asList( merge.getAllQuerySourceTables()).contains( source));

        // Removal through the subquery alone must also take the table out of the merge's list.
        inner.removeQuerySourceTable( source);
        assertFalse( Arrays.asList( merge.getAllQuerySourceTables()).contains( source));
    }
}
