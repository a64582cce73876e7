/*
 * Tests the SQL update step. Its target is wired through the adapter's TARGET_PORT, and one set
 * assignment and one where condition are added. s.code() is checked with all rows chosen, when no
 * where is written, and again with all rows turned off. Save and reload must keep that setting and
 * both lists, and the option model's PASSTHRU value must follow setPassThru. The last test checks
 * that the set panel's New button, with no row selected, adds an assignment at the end and opens
 * it for editing.
 */
package com.ralnoro.wadmin.transforms.sql.update;

import static org.junit.jupiter.api.Assertions.*;
import static com.ralnoro.wadmin.app.NewJobSupport.button;
import static com.ralnoro.wadmin.app.NewJobSupport.find;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;
import com.ralnoro.wadmin.transforms.sql.SqlJobSupport;
import com.ralnoro.wadmin.transforms.sql.update.visuals.SetExpressionPanel;
import com.ralnoro.workspace.WsTable;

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
        // The where condition is stored while all rows is still on, so it is in the model but
        // absent from the first generated code.
        SqlJobSupport.condition( update.getWhereObject(), SqlJobSupport.col( orders, "AMOUNT"), "=", "0");

        String code = s.code();
        assertTrue( code.contains( "%macro etls_sql_update;"), code);
        assertTrue( code.contains( "update stage.ORDERS"), code);
        assertTrue( code.matches( "(?s).*set\\s+STATUS\\s*=\\s*'PAID'.*"), code);
        // This is a plain substring check, so no other text in the generated code may contain
        // where for it to pass.
        assertFalse( code.contains( "where"), code);

        // Turning all rows off brings in the where clause with the condition set above, AMOUNT =
        // 0.
        update.setIsAllRows( false);
        code = s.code();
        assertTrue( code.matches( "(?s).*update stage.ORDERS\\s+set.*where\\s+AMOUNT = 0.*"), code);

        SQLUpdateTransformModel reopened = (SQLUpdateTransformModel) s.saveAndLoad()[ 0];
        assertFalse( reopened.isAllRows());
        assertEquals( 1, reopened.getSetStatementObject().getBooleanExpressions().length);
        assertEquals( 1, reopened.getWhereObject().getBooleanExpressions().length);

        // the options tab's pass-through prompt follows the model (e.g. after an undo)
        update.getOptionModel();
        // The option model is fetched once before setPassThru and read again after it; that second
        // read must show YES.
        update.setPassThru( true);
        assertEquals( "YES", update.getOptionModel().getOptionValue( "PASSTHRU"));
    }

    @Test
    void aNewAssignmentWithNoRowSelectedIsAddedAtTheEndAndEditedThere() throws Exception
    {
        SqlJobSupport s = new SqlJobSupport( dir);
        IPhysicalTable orders = s.table( s.library( "stage", "BASE"), "ORDERS", "ORDERID", "STATUS:10");
        SQLUpdateTransformModel update = (SQLUpdateTransformModel) s.transform( SQLUpdateTransformModel.getTransformTypeID());
        assertTrue( s.adapter( update).connectToOutput( orders, SQLUpdateTransformAdapter.TARGET_PORT));
        // One assignment exists before the panel is built, so the table starts with one row and
        // the new one lands at index 1.
        SqlJobSupport.condition( update.getSetStatementObject(), SqlJobSupport.col( orders, "STATUS"), "=", "'PAID'");
        SwingUtilities.invokeAndWait( () -> {
            SetExpressionPanel panel = new SetExpressionPanel( update, update.getSetStatementObject());
            WsTable table = find( panel, WsTable.class);
            // the user unselects the one row, then presses New
            table.clearSelection();
            button( panel, "New").doClick();
            // One row plus the new one make 2, and the new row at index 1 is both selected and
            // being edited.
            assertEquals( 2, table.getRowCount());
            assertEquals( 1, table.getSelectedRow());
            assertEquals( 1, table.getEditingRow());
        });
    }
}
