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
import com.ralnoro.wadmin.transforms.sql.createTable.CreateTableTransformModel;
import com.ralnoro.wadmin.transforms.sql.insert.InsertRowsTransformModel;
import com.ralnoro.wadmin.transforms.sql.merge.SQLMergeTransformModel;
import com.ralnoro.wadmin.transforms.sql.update.SQLUpdateTransformModel;
import com.ralnoro.wadmin.visuals.TransformManager;

class SQLDeleteTransformTest
{
    @TempDir
    File dir;

    @Test
    void deletesAllRowsTruncatesOrDeletesWhereAndKeepsItsSettings() throws Exception
    {
        SqlJobSupport s = new SqlJobSupport( dir);
        // the five SQL transforms come from the program's plug-in list, found by their type ids
        String[] aTypes = { CreateTableTransformModel.getTransformTypeID(), SQLDeleteTransformModel.getTransformTypeID(),
                            InsertRowsTransformModel.getTransformTypeID(), SQLMergeTransformModel.getTransformTypeID(),
                            SQLUpdateTransformModel.getTransformTypeID() };
        for (int i = 0; i < aTypes.length; i++)
        {
            assertNotNull( TransformManager.getInstance().getTransformationType( aTypes[ i]), aTypes[ i]);
            assertEquals( aTypes[ i], s.factory.createNewTransform( aTypes[ i], s.job.getID()).getType());
        }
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

        // the options tab's pass-through prompt follows the model (e.g. after an undo)
        delete.getOptionModel();
        delete.setPassThru( true);
        assertEquals( "YES", delete.getOptionModel().getOptionValue( "PASSTHRU"));
    }
}
