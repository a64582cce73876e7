package com.ralnoro.wadmin.transforms.sql.update;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;
import com.ralnoro.wadmin.transforms.sql.SqlJobSupport;

class SQLUpdateTransformTest
{
    @TempDir
    File dir;

    @Test
    void updatesSetWhereAndKeepsItsSettings() throws Exception
    {
        SqlJobSupport s = new SqlJobSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable orders = s.table( lib, "ORDERS", "ORDERID", "STATUS:10", "AMOUNT");
        SQLUpdateTransformModel update = (SQLUpdateTransformModel) s.transform( SQLUpdateTransformModel.getTransformTypeID());
        IDiagramNodeAdapter adapter = s.adapter( update);
        assertTrue( adapter instanceof SQLUpdateTransformAdapter);
        assertTrue( adapter.connectToOutput( orders, SQLUpdateTransformAdapter.TARGET_PORT));
        SqlJobSupport.condition( update.getSetStatementObject(), SqlJobSupport.col( orders, "STATUS"), "=", "'PAID'");
        SqlJobSupport.condition( update.getWhereObject(), SqlJobSupport.col( orders, "AMOUNT"), "=", "0");

        String code = s.code();
        assertTrue( code.contains( "%macro etls_sql_update;"), code);
        assertTrue( code.contains( "update stage.ORDERS"), code);
        assertTrue( code.matches( "(?s).*set\\s+STATUS\\s*=\\s*'PAID'.*"), code);
        assertFalse( code.contains( "where"), code);

        update.setIsAllRows( false);
        code = s.code();
        assertTrue( code.matches( "(?s).*update stage.ORDERS\\s+set.*where\\s+AMOUNT = 0.*"), code);

        SQLUpdateTransformModel reopened = (SQLUpdateTransformModel) s.saveAndLoad()[ 0];
        assertFalse( reopened.isAllRows());
        assertEquals( 1, reopened.getSetStatementObject().getBooleanExpressions().length);
        assertEquals( 1, reopened.getWhereObject().getBooleanExpressions().length);

        // the options tab's pass-through prompt follows the model (e.g. after an undo)
        update.getOptionModel();
        update.setPassThru( true);
        assertEquals( "YES", update.getOptionModel().getOptionValue( "PASSTHRU"));
    }
}
