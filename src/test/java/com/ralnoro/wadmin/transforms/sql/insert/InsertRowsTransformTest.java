package com.ralnoro.wadmin.transforms.sql.insert;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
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
        IPhysicalTable tgt = s.table( lib, "ORDERS", "ORDERID", "AMOUNT", "CUSTID:10");
        InsertRowsTransformModel insert = (InsertRowsTransformModel) s.transform( InsertRowsTransformModel.getTransformTypeID());
        insert.addInput();
        IDiagramNodeAdapter adapter = s.adapter( insert);
        assertTrue( adapter instanceof InsertRowsTransformAdapter);
        assertTrue( adapter.connectToInput( src, 1));
        assertTrue( adapter.connectToOutput( tgt, 1));
        insert.getQuery().getSelectResults().mapColumns();

        String code = s.code();
        assertTrue( code.contains( "%macro etls_sql_insert_rows;"), code);
        // the target's columns in the table's order, each given the source column mapped to it
        assertTrue( code.matches( "(?s).*insert into stage.ORDERS \\(ORDERID, AMOUNT, CUSTID\\)\\s+select\\s+"
                                  + "NEW_ORDERS.ORDERID as ORDERID,\\s+NEW_ORDERS.AMOUNT as AMOUNT,\\s+NEW_ORDERS.CUSTID as CUSTID"
                                  + "\\s+from\\s+stage.NEW_ORDERS.*"), code);

        insert.setBulkLoad( true);
        InsertRowsTransformModel reopened = (InsertRowsTransformModel) s.saveAndLoad()[ 0];
        assertTrue( reopened.isBulkload());
        assertEquals( "NEW_ORDERS", reopened.getDataSources()[ 0].getName());
        assertEquals( "ORDERS", reopened.getDataTargets()[ 0].getName());
    }
}
