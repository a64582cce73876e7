/*
 * Tests the insert rows step end to end. Tables are wired to its adapter and its columns are
 * mapped, then the text from s.code() is matched against the expected insert statement, and the
 * step is saved, reloaded and compared. The second test puts the target in a library on a database
 * schema and client connection, requests pass-through, and checks that the step reports it as not
 * enabled and writes no connect block.
 */
package com.ralnoro.wadmin.transforms.sql.insert;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.data.IDatabaseSchema;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;
import com.ralnoro.wadmin.transforms.sql.SqlJobSupport;

class InsertRowsTransformTest
{
    @TempDir
    File dir;

    @Test
    void insertsTheSelectedRowsIntoTheTargetColumnsAndKeepsItsSettings() throws Exception
    {
        SqlJobSupport s = new SqlJobSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "NEW_ORDERS", "ORDERID", "CUSTID:10", "AMOUNT");
        // The target lists AMOUNT before CUSTID while the source has them the other way round. The
        // expected insert follows the target's order and takes each select item from the source
        // column of the same name.
        IPhysicalTable tgt = s.table( lib, "ORDERS", "ORDERID", "AMOUNT", "CUSTID:10");
        InsertRowsTransformModel insert = (InsertRowsTransformModel) s.transform( InsertRowsTransformModel.getTransformTypeID());
        insert.addInput();
        IDiagramNodeAdapter adapter = s.adapter( insert);
        assertTrue( adapter instanceof InsertRowsTransformAdapter);
        // connectToInput and connectToOutput return true on success; port 1 is there because
        // addInput ran first.
        assertTrue( adapter.connectToInput( src, 1));
        assertTrue( adapter.connectToOutput( tgt, 1));
        insert.getQuery().getSelectResults().mapColumns();

        String code = s.code();
        // The message argument prints the whole generated code when an assertion fails.
        assertTrue( code.contains( "%macro etls_sql_insert_rows;"), code);
        // the target's columns in the table's order, each given the source column mapped to it
        assertTrue( code.matches( "(?s).*insert into stage.ORDERS \\(ORDERID, AMOUNT, CUSTID\\)\\s+select\\s+"
                                  + "NEW_ORDERS.ORDERID as ORDERID,\\s+NEW_ORDERS.AMOUNT as AMOUNT,\\s+NEW_ORDERS.CUSTID as CUSTID"
                                  + "\\s+from\\s+stage.NEW_ORDERS.*"), code);

        // Bulk load is set only after the code check, so only the reloaded model is tested for it.
        // saveAndLoad returns the reloaded transforms with this insert at index 0.
        insert.setBulkLoad( true);
        InsertRowsTransformModel reopened = (InsertRowsTransformModel) s.saveAndLoad()[ 0];
        assertTrue( reopened.isBulkload());
        assertEquals( "NEW_ORDERS", reopened.getDataSources()[ 0].getName());
        assertEquals( "ORDERS", reopened.getDataTargets()[ 0].getName());
    }

    @Test
    void passThroughChosenButNotPossibleGivesPlainSasSql() throws Exception
    {
        SqlJobSupport s = new SqlJobSupport( dir);
        // The target's library is tied to a schema and a client connection on the same server, and
        // s.save stores the library before a table is made in it.
        IServer oracle = s.factory.createServer( "A5000001.SV000002");
        oracle.setProductName( "Oracle");
        IDatabaseSchema schema = s.factory.createNewDatabaseSchema( s.job.getID());
        schema.setSchemaName( "SALES");
        schema.setServer( oracle);
        ILibrary ora = s.library( "ora", "ORACLE");
        ora.setDatabaseSchema( schema);
        ISASClientConnection connection = s.factory.createSASClientConnection( "A5000001.CC000001");
        connection.setServer( oracle);
        ora.setLibraryConnection( connection);
        s.save( ora);
        IPhysicalTable src = s.table( s.library( "stage", "BASE"), "NEW_ORDERS", "ORDERID");
        IPhysicalTable tgt = s.table( ora, "ORDERS", "ORDERID");
        InsertRowsTransformModel insert = (InsertRowsTransformModel) s.transform( InsertRowsTransformModel.getTransformTypeID());
        insert.addInput();
        IDiagramNodeAdapter adapter = s.adapter( insert);
        assertTrue( adapter.connectToInput( src, 1));
        assertTrue( adapter.connectToOutput( tgt, 1));
        insert.getQuery().getSelectResults().mapColumns();
        // chosen, but the BASE source cannot be passed to Oracle: SAS SQL without an explicit block
        insert.setPassThru( true);
        // setPassThru keeps the choice, yet isPassThruEnabled reports false because the source
        // sits in a BASE library, and the generated code follows that answer.
        assertFalse( insert.isPassThruEnabled());

        String code = s.code();
        assertFalse( code.contains( "connect to"), code);
        // The select still reads stage.NEW_ORDERS by its libref and ends at a plain semicolon,
        // with no execute wrapper.
        assertTrue( code.matches( "(?s).*insert into ora.ORDERS \\(ORDERID\\)\\s+select.*from\\s+stage.NEW_ORDERS\\s+;.*"), code);
    }
}
