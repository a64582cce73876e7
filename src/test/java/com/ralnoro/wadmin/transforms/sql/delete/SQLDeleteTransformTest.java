/*
 * Exercises the SQL delete transform in a job built by SqlJobSupport: its generated code for each
 * delete type, its persistence, and its properties dialog used as a user would. For the dialog
 * tests, a user thread waits for the dialog and runs the steps on the event thread, while the test
 * thread calls showPropertiesDialog and then joins the user thread. Anything the user thread
 * throws is kept and checked at the end. Conditions go into the delete's WHERE object, and code
 * comes from SqlJobSupport's code().
 */
package com.ralnoro.wadmin.transforms.sql.delete;

import static org.junit.jupiter.api.Assertions.*;
import static com.ralnoro.wadmin.app.NewJobSupport.button;
import static com.ralnoro.wadmin.app.NewJobSupport.find;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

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
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WATabbedPanel;
import com.ralnoro.workspace.WsTable;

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
        // Each of the five type ids must be known to the transform manager and must give a new
        // transform that reports the same type.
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
        // The table is first checked as valid for TARGET_PORT and then connected there; the delete
        // has no source table in this test.
        assertTrue( adapter.isValidConnectToOutput( orders, SQLDeleteTransformAdapter.TARGET_PORT));
        assertTrue( adapter.connectToOutput( orders, SQLDeleteTransformAdapter.TARGET_PORT));

        String code = s.code();
        // With the delete type still at its starting value, the code deletes every row, and the
        // word where appears nowhere in it.
        assertTrue( code.contains( "%macro etls_sql_delete;"), code);
        assertTrue( code.contains( "delete from stage.ORDERS"), code);
        assertFalse( code.contains( "where"), code);

        delete.setDeleteType( SQLDeleteTransformModel.DELETE_TYPE_TRUNCATE);
        code = s.code();
        assertTrue( code.contains( "truncate table stage.ORDERS"), code);

        // The conditional type alone adds no where; one condition is added for it.
        delete.setDeleteType( SQLDeleteTransformModel.DELETE_TYPE_CONDITION);
        SqlJobSupport.condition( delete.getWhereObject(), SqlJobSupport.col( orders, "STATUS"), "=", "'CLOSED'");
        code = s.code();
        assertTrue( code.contains( "delete from stage.ORDERS"), code);
        assertTrue( code.contains( "where"), code);
        // The column is qualified by the table's name, ORDERS, while the table itself is written
        // as stage.ORDERS.
        assertTrue( code.contains( "ORDERS.STATUS = 'CLOSED'"), code);

        ITransform[] loaded = s.saveAndLoad();
        SQLDeleteTransformModel reopened = (SQLDeleteTransformModel) loaded[ 0];
        // The type, the condition count and the target's name are read from the reloaded object.
        assertEquals( SQLDeleteTransformModel.DELETE_TYPE_CONDITION, reopened.deleteType());
        assertEquals( 1, reopened.getWhereObject().getBooleanExpressions().length);
        assertEquals( "ORDERS", reopened.getDataTargets()[ 0].getName());

        // the options tab's pass-through prompt follows the model (e.g. after an undo)
        delete.getOptionModel();
        delete.setPassThru( true);
        // The true flag shows as the option value YES.
        assertEquals( "YES", delete.getOptionModel().getOptionValue( "PASSTHRU"));
    }

    @Test
    void newConditionsOfTheSqlDeleteTabGoIntoTheStepOnOkAndCancelLeavesItAsItWas() throws Exception
    {
        SqlJobSupport s = new SqlJobSupport( dir);
        IPhysicalTable orders = s.table( s.library( "stage", "BASE"), "ORDERS", "ORDERID", "STATUS:10");
        SQLDeleteTransformModel delete = (SQLDeleteTransformModel) s.transform( SQLDeleteTransformModel.getTransformTypeID());
        delete.setName( "Delete");
        IDiagramNodeAdapter adapter = s.adapter( delete);
        assertTrue( adapter.connectToOutput( orders, SQLDeleteTransformAdapter.TARGET_PORT));
        // the user's steps in the SQL Delete tab: condition rows, New twice, the two conditions, then Cancel or OK
        for (String sButton : new String[] { "Cancel", "OK" })
        {
            inPropertiesDialog( adapter, dlg -> {
                // The Cancel check below expects the type to still be all rows afterwards, so this
                // choice is among the edits that Cancel drops.
                button( dlg, "Delete condition rows").doClick();
                button( dlg, "New").doClick();
                button( dlg, "New").doClick();
                // the cells of the operands and of the second row's connector, as the table's editors set them
                TableModel rows = find( dlg, WsTable.class).getModel();
                assertEquals( 2, rows.getRowCount());
                // Column 2 holds the left operand and column 4 the right; column 0 of row 1 joins
                // it to row 0, giving ORDERS.STATUS = 'CLOSED' or ORDERS.ORDERID = 0 with the
                // operator left as the table sets it.
                rows.setValueAt( "ORDERS.STATUS", 0, 2);
                rows.setValueAt( "'CLOSED'", 0, 4);
                rows.setValueAt( "OR", 1, 0);
                rows.setValueAt( "ORDERS.ORDERID", 1, 2);
                rows.setValueAt( "0", 1, 4);
                button( dlg, sButton).doClick();
            });
            if (sButton.equals( "Cancel"))
            {
                // After Cancel, neither the type nor the conditions changed.
                assertEquals( SQLDeleteTransformModel.DELETE_TYPE_ALLROW, delete.deleteType());
                assertEquals( 0, delete.getWhereObject().getBooleanExpressions().length);
            }
        }
        String code = s.code();
        // Only the OK pass wrote conditions, so the where holds the two conditions joined by or in
        // lower case, followed by the semicolon.
        assertTrue( code.matches( "(?s).*delete from stage.ORDERS\\s+where\\s+ORDERS.STATUS = 'CLOSED'\\s+or ORDERS.ORDERID = 0\\s+;.*"), code);
    }

    @Test
    void aRightClickOnTheEmptyAreaOfTheConditionTableOffersNew() throws Exception
    {
        SqlJobSupport s = new SqlJobSupport( dir);
        IPhysicalTable orders = s.table( s.library( "stage", "BASE"), "ORDERS", "ORDERID");
        SQLDeleteTransformModel delete = (SQLDeleteTransformModel) s.transform( SQLDeleteTransformModel.getTransformTypeID());
        IDiagramNodeAdapter adapter = s.adapter( delete);
        assertTrue( adapter.connectToOutput( orders, SQLDeleteTransformAdapter.TARGET_PORT));
        inPropertiesDialog( adapter, dlg -> {
            WsTable table = find( dlg, WsTable.class);
            // The tab is selected before the viewport is used, because the event's y position is
            // computed from the viewport's height.
            find( dlg, WATabbedPanel.class).setSelectedTab( "SQL Delete");
            button( dlg, "Delete condition rows").doClick();
            // the right mouse button pressed below the (no) rows, on the table's viewport
            Component viewport = table.getParent();
            // y = height - 10 lands below the rows, since the table has none; the event is a
            // single press of BUTTON3 with popupTrigger true.
            viewport.dispatchEvent( new MouseEvent( viewport, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3_DOWN_MASK, 10, viewport.getHeight() - 10, 1, true, MouseEvent.BUTTON3));
            // The open popup is read as the first element of the menu selection path; its New adds
            // the table's first row.
            button( (Container) MenuSelectionManager.defaultManager().getSelectedPath()[ 0], "New").doClick();
            assertEquals( 1, table.getRowCount());
            button( dlg, "Cancel").doClick();
        });
    }

    /** Shows the step's properties dialog as the designer does, while a user's steps run in it on the event thread. */
    private static void inPropertiesDialog( IDiagramNodeAdapter adapter, Consumer<Window> steps) throws Exception
    {
        // Keeps what the user thread throws, since an exception in another thread would not fail
        // the test by itself.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread user = new Thread( () -> {
            try
            {
                Window dlg = dialog();
                // invokeAndWait makes the user thread wait while the steps run on the event
                // thread; an exception from a step arrives as an InvocationTargetException and is
                // caught below.
                SwingUtilities.invokeAndWait( () -> steps.accept( dlg));
            }
            catch (Throwable ex)
            {
                failure.set( ex);
                // Every window is disposed, so the test thread is not left waiting on the open
                // dialog.
                for (Window w : Window.getWindows())
                    SwingUtilities.invokeLater( w::dispose);
            }
        });
        user.start();
        adapter.showPropertiesDialog( null);
        user.join();
        // A kept failure makes this assertion fail, but the original exception is not rethrown.
        assertNull( failure.get());
    }

    private static Window dialog() throws InterruptedException
    {
        // Up to 200 rounds, about 10 s; the sleep sits in the loop's update, so it runs only after
        // a round finds nothing.
        for (int i = 0; i < 200; i++, Thread.sleep( 50))
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof WAStandardDialog)
                    return w;
        throw new AssertionError( "no dialog shown");
    }
}
