/*
 * Builds the column selector over the query of the converted SQL join step and shows it from the
 * event thread. It then polls until the selector is showing. On the event thread it reads every
 * tree row into one string, selects three rows, one of them a table row, and presses OK. Every
 * window is disposed afterwards, and only then are the return value, the selected columns and
 * their table-qualified names checked.
 */
package com.ralnoro.wadmin.transforms.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.metadata.remote.Column;
import com.ralnoro.wadmin.app.NewJobSupport;
import com.ralnoro.wadmin.transforms.sql.model.CreateSelect;
import com.ralnoro.wadmin.transforms.sql.model.SQLModel;

/**
 * The old SQL model's column selector on the query of a converted SQL join step, used as a user
 * would: columns chosen in its tree and OK pressed, it returns them (screens need a display).
 */
class ColumnSelectorDialogTest
{
    @TempDir
    Path dir;

    @Test
    void returnsTheColumnsChosenInTheQuerysTables() throws Exception
    {
        SQLModel model = GroupByPanelTest.read(GroupByPanelTest.convertedStep(dir));
        ColumnSelectorDialog dlg = new ColumnSelectorDialog(new TableViewTreeModel(((CreateSelect) model.getStatement()).getQuery(), true));
        dlg.allowMultipleSelection();
        // Shown with invokeLater so that the test thread is not held up and can drive the selector
        // while it is open.
        SwingUtilities.invokeLater(dlg::show);
        try
        {
            // Polls at most 200 times, 50 ms apart, which is about 10 s; if the selector never
            // shows, the loop simply ends and the test goes on.
            for (int i = 0; i < 200 && !dlg.isShowing(); i++)
                Thread.sleep(50);
            JTree tree = NewJobSupport.find(dlg.getContentPane(), JTree.class);
            String[] rows = new String[1];
            // Reading and selecting run on the event thread; the row text leaves the lambda
            // through a one-element array, since a lambda can only capture effectively final
            // locals.
            SwingUtilities.invokeAndWait(() -> {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < tree.getRowCount(); i++)
                    sb.append(tree.getPathForRow(i).getLastPathComponent()).append(i + 1 < tree.getRowCount() ? ", " : "");
                rows[0] = sb.toString();
                // REGION of the customers and TOTAL of the target, with a table, which is no column
                tree.setSelectionPaths(new TreePath[] { tree.getPathForRow(6), tree.getPathForRow(0), tree.getPathForRow(9) });
                NewJobSupport.button(dlg.getContentPane(), "OK").doClick();
            });
            assertEquals("ORDERS (o), ORDER_ID, CUST_ID, AMOUNT, CUSTOMERS (c), CUST_ID, REGION, "
                + "Orders by region (ORDERS_BY_REGION), REGION, TOTAL", rows[0]);
        }
        finally
        {
            // Runs even when an assertion fails, so no window stays open for later tests.
            for (Window w : Window.getWindows())
                SwingUtilities.invokeAndWait(w::dispose);
        }
        assertEquals(1, dlg.getReturnValue());
        Column[] columns = dlg.getSelectedColumns();
        assertEquals(2, columns.length);
        assertEquals("A5000001.A0000017", columns[0].getFQID());
        assertEquals("A5000001.A0000022", columns[1].getFQID());
        // The aliased table is qualified by its alias (c), and the table shown with its name in
        // parentheses is qualified by that name.
        assertArrayEquals(new String[] { "c.REGION", "ORDERS_BY_REGION.TOTAL" }, dlg.getSelectedTableColumnNames());
    }
}
