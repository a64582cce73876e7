/*
 * Drives the query builder dialog from a daemon user thread while the test thread waits in
 * QueryBuilderHelper.showDialog, where 1 means OK. The user thread waits for the dialog, edits
 * fields or the query, and presses buttons with invokeLater followed by a pause. On any failure it
 * disposes every window so that showDialog can return. The cases cover a refused subquery alias,
 * undo of the kept edits, Cancel dropping edits, a typed select expression reaching the code, and
 * a join source surviving Cancel.
 */
package com.ralnoro.wadmin.transforms.sql.impl;

import static org.junit.jupiter.api.Assertions.*;
import static com.ralnoro.wadmin.app.NewJobSupport.button;
import static com.ralnoro.wadmin.app.NewJobSupport.find;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSource;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.job.transforms.sql.impl.BaseQuery;
import com.ralnoro.wadmin.transforms.sql.SqlJobSupport;
import com.ralnoro.wadmin.transforms.sql.createTable.CreateTableTransformAdapter;
import com.ralnoro.wadmin.transforms.sql.createTable.CreateTableTransformModel;
import com.ralnoro.wadmin.transforms.sql.insert.InsertRowsTransformModel;
import com.ralnoro.wadmin.visuals.common.TargetColumnsTableModel;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WsTable;

/** The query builder dialog on a subquery, driven as a user would (screens need a display). */
class QueryBuilderHelperTest
{
    @TempDir
    File dir;

    @Test
    void aSubqueryNeedsAnAliasWithoutBlanksOkKeepsTheEditsAsOneEditCancelDropsThem() throws Exception
    {
        SqlJobSupport s = new SqlJobSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "ORDERS", "ORDERID", "AMOUNT");
        IPhysicalTable tgt = s.table( lib, "BIG_ORDERS", "ORDERID", "AMOUNT");
        CreateTableTransformModel create = (CreateTableTransformModel) s.transform( CreateTableTransformModel.getTransformTypeID());
        create.addInput();
        CreateTableTransformAdapter adapter = (CreateTableTransformAdapter) s.adapter( create);
        adapter.connectToInput( src, 1);
        adapter.connectToOutput( tgt, 1);
        ISubquery subquery = create.getQuery().createNewInlineSubquery();
        UndoManager undo = s.model.getUndoManager();
        // Cleared so that the edit checked after the dialog comes only from the dialog, not from
        // the setup.
        undo.discardAllEdits();

        // OK with an alias holding a blank is refused (the message is shown); without the blank it is kept
        Thread user = user( () -> {
            // The alias holds a blank, so the first OK is refused.
            alias( "big orders");
            ((BaseQuery) subquery).setUseDistinct( true);
            // The refused OK shows a message; pressing the message's OK leaves the builder open
            // for a second try.
            press( dialog(), "OK");
            press( message(), "OK");
            alias( "big_orders");
            press( dialog(), "OK");
            return null;
        });
        assertEquals( 1, QueryBuilderHelper.showDialog( subquery, true, true));
        user.join();
        assertEquals( "big_orders", subquery.getAliasName());
        assertTrue( ((BaseQuery) subquery).useDistinct());
        // the dialog's edits are one edit of the model's undo manager
        assertTrue( undo.canUndo());
        // One undo reverts the distinct flag and leaves nothing more to undo, so the dialog's
        // changes formed one edit.
        undo.undo();
        assertFalse( ((BaseQuery) subquery).useDistinct());
        assertFalse( undo.canUndo());
        // Redo restores the flag, so the Cancel case starts from distinct set.
        undo.redo();
        assertTrue( ((BaseQuery) subquery).useDistinct());

        // Cancel drops the edits
        user = user( () -> {
            ((BaseQuery) subquery).setUseDistinct( false);
            press( dialog(), "Cancel");
            return null;
        });
        // Any result other than 1 counts as not OK.
        assertNotEquals( 1, QueryBuilderHelper.showDialog( subquery, true, true));
        user.join();
        // The false flag set inside the dialog is gone after Cancel, and the alias from the first
        // dialog stays.
        assertTrue( ((BaseQuery) subquery).useDistinct());
        assertEquals( "big_orders", subquery.getAliasName());
    }

    @Test
    void anExpressionTypedOnAMappedSelectColumnIsSelected() throws Exception
    {
        SqlJobSupport s = new SqlJobSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "PARCELS", "KG");
        IPhysicalTable tgt = s.table( lib, "SHIPMENTS", "KG");
        InsertRowsTransformModel insert = (InsertRowsTransformModel) s.transform( InsertRowsTransformModel.getTransformTypeID());
        insert.addInput();
        s.adapter( insert).connectToInput( src, 1);
        s.adapter( insert).connectToOutput( tgt, 1);
        // After mapping, row 0 of the target columns is KG, the only column.
        insert.getQuery().getSelectResults().mapColumns();

        // the Insert Rows tab's Edit query: the expression typed in the Select tab's target column, then OK
        Thread user = user( () -> {
            // The table is chosen by its model type, so another WsTable in the dialog cannot be
            // picked.
            TargetColumnsTableModel columns = targetColumns( dialog());
            // The value goes into the expression column of row 0, and the edit runs on the event
            // thread.
            SwingUtilities.invokeAndWait( () -> columns.setValueAt( "round(PARCELS.KG * 2.2046, 0.1)", 0, TargetColumnsTableModel.EXPRESSION_COLUMN));
            press( dialog(), "OK");
            return null;
        });
        assertEquals( 1, QueryBuilderHelper.showDialog( insert.getQuery(), false));
        user.join();
        String code = s.code();
        // The typed expression replaces the plain column, and the target's name stays as its
        // alias.
        assertTrue( code.matches( "(?s).*select\\s+round\\(PARCELS.KG \\* 2.2046, 0.1\\) as KG\\s+from.*"), code);
    }

    @Test
    void cancelLeavesAStepWhoseSourceIsAJoinAsItWas() throws Exception
    {
        SqlJobSupport s = new SqlJobSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        InsertRowsTransformModel insert = (InsertRowsTransformModel) s.transform( InsertRowsTransformModel.getTransformTypeID());
        insert.addInput();
        s.adapter( insert).connectToInput( s.table( lib, "PARCELS", "KG"), 1);
        s.adapter( insert).connectToOutput( s.table( lib, "PARCELS_HEAVY", "KG"), 1);
        // Add Input Port: the FROM becomes a join of PARCELS and the new port
        insert.addInput();
        // Kept to compare by identity after Cancel.
        ISQLSource join = insert.getQuery().getSourceOfFrom();

        Thread user = user( () -> {
            ((BaseQuery) insert.getQuery()).setUseDistinct( true);
            press( dialog(), "Cancel");
            return null;
        });
        assertNotEquals( 1, QueryBuilderHelper.showDialog( insert.getQuery(), false));
        user.join();
        // The same join object must be the FROM again, not an equal rebuilt one, and both port
        // descriptions must remain.
        assertSame( join, insert.getQuery().getSourceOfFrom());
        assertEquals( 2, insert.getPortDescriptionList().size());
    }

    /** A thread doing the user's steps (each on the event thread) once the dialog shows. */
    private static Thread user( Callable steps)
    {
        Thread t = new Thread( () -> {
            try
            {
                dialog();
                steps.call();
            }
            catch (Exception | AssertionError ex)
            {
                // close the dialogs, so that the test does not wait for them, and fail
                for (Window w : Window.getWindows())
                    SwingUtilities.invokeLater( w::dispose);
                // Rethrown in the user thread, this only ends that thread; the test fails through
                // showDialog's result or the assertions that follow.
                throw new RuntimeException( ex);
            }
        });
        // Daemon, so a user thread still polling does not keep the JVM running.
        t.setDaemon( true);
        t.start();
        return t;
    }

    private static QueryBuilderDialog dialog() throws Exception
    {
        return (QueryBuilderDialog) waitFor( QueryBuilderDialog.class);
    }

    private static JDialog message() throws Exception
    {
        for (int i = 0; i < 200; i++)
        {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && find( w, JOptionPane.class) != null)
                    return (JDialog) w;
            Thread.sleep( 50);
        }
        throw new AssertionError( "no message shown");
    }

    private static Window waitFor( Class type) throws Exception
    {
        // Up to 200 rounds, 50 ms apart, about 10 s, before the assertion error.
        for (int i = 0; i < 200; i++)
        {
            for (Window w : Window.getWindows())
                if (w.isShowing() && type.isInstance( w))
                    return w;
            Thread.sleep( 50);
        }
        throw new AssertionError( "no " + type.getSimpleName() + " shown");
    }

    private static void alias( String sAlias) throws Exception
    {
        WATextField field = find( dialog(), WATextField.class);
        SwingUtilities.invokeAndWait( () -> field.setText( sAlias));
    }

    private static void press( Window w, String sText) throws Exception
    {
        AbstractButton button = button( w, sText);
        assertNotNull( button, sText);
        // invokeLater keeps the user thread free while the click opens or closes a modal window;
        // the 300 ms pause gives the press time to take effect before the next step looks for
        // windows.
        SwingUtilities.invokeLater( button::doClick);
        Thread.sleep( 300);
    }

    private static TargetColumnsTableModel targetColumns( Container c)
    {
        // The table is matched both by class and by its model's class.
        return (TargetColumnsTableModel) ((WsTable) find( c, child -> child instanceof WsTable && ((WsTable) child).getModel() instanceof TargetColumnsTableModel)).getModel();
    }
}
