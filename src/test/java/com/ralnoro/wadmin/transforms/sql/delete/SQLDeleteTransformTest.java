package com.ralnoro.wadmin.transforms.sql.delete;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;
import com.ralnoro.wadmin.transforms.sql.SqlJobSupport;

class SQLDeleteTransformTest
{
    @TempDir
    File dir;

    @Test
    void deletesAllRowsTruncatesOrDeletesWhereAndKeepsItsSettings() throws Exception
    {
        SqlJobSupport s = new SqlJobSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable orders = s.table( lib, "ORDERS", "ORDERID", "STATUS:10");
        SQLDeleteTransformModel delete = (SQLDeleteTransformModel) s.transform( SQLDeleteTransformModel.getTransformTypeID());
        IDiagramNodeAdapter adapter = s.adapter( delete);
        assertTrue( adapter instanceof SQLDeleteTransformAdapter);
        assertTrue( adapter.isValidConnectToOutput( orders, SQLDeleteTransformAdapter.TARGET_PORT));
        assertTrue( adapter.connectToOutput( orders, SQLDeleteTransformAdapter.TARGET_PORT));

        String code = s.code();
        assertTrue( code.contains( "%macro etls_sql_delete;"), code);
        assertTrue( code.contains( "delete from stage.ORDERS"), code);
        assertFalse( code.contains( "where"), code);

        delete.setDeleteType( SQLDeleteTransformModel.DELETE_TYPE_TRUNCATE);
        code = s.code();
        assertTrue( code.contains( "truncate table stage.ORDERS"), code);

        delete.setDeleteType( SQLDeleteTransformModel.DELETE_TYPE_CONDITION);
        SqlJobSupport.condition( delete.getWhereObject(), SqlJobSupport.col( orders, "STATUS"), "=", "'CLOSED'");
        code = s.code();
        assertTrue( code.contains( "delete from stage.ORDERS"), code);
        assertTrue( code.contains( "where"), code);
        assertTrue( code.contains( "ORDERS.STATUS = 'CLOSED'"), code);

        ITransform[] loaded = s.saveAndLoad();
        SQLDeleteTransformModel reopened = (SQLDeleteTransformModel) loaded[ 0];
        assertEquals( SQLDeleteTransformModel.DELETE_TYPE_CONDITION, reopened.deleteType());
        assertEquals( 1, reopened.getWhereObject().getBooleanExpressions().length);
        assertEquals( "ORDERS", reopened.getDataTargets()[ 0].getName());
    }
}
