/*
 * Builds a converted SQL join step from a packaged repository and reads it into the old SQL model;
 * convertedStep and read are also used by ColumnSelectorDialogTest. The test puts a GroupByPanel
 * for the query's GROUP BY clause into a frame. On the event thread it selects tree rows and
 * presses the add and sort buttons, checking the tree rows and the table after each. Data then
 * goes back in order, panel to clause and model to step, and a fresh read of the step generates
 * code whose group by lists both columns.
 */
package com.ralnoro.wadmin.transforms.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.ralnoro.wadmin.app.NewJobSupport.button;
import static com.ralnoro.wadmin.app.NewJobSupport.find;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.etl.migration.joinconversion.ConversionUtils;
import com.ralnoro.etl.migration.joinconversion.Converter;
import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.wadmin.transforms.sql.model.ClauseType;
import com.ralnoro.wadmin.transforms.sql.model.CreateSelect;
import com.ralnoro.wadmin.transforms.sql.model.GroupBy;
import com.ralnoro.wadmin.transforms.sql.model.SQLModel;

/**
 * The GROUP BY tab of the old SQL model, on the SQL join step that the join conversion makes of
 * an old join step (grouped by c.REGION): a column chosen in the tree is added once, and the tab
 * writes the columns into the step's query (screens need a display).
 */
class GroupByPanelTest
{
    @TempDir
    Path dir;

    /** The SQL join step converted from the old join step of the test repository. */
    static TransformationStep convertedStep(Path dir) throws Exception
    {
        // Files.copy throws if test.repos already exists in the folder, so each call needs a fresh
        // folder, such as a new TempDir.
        try (InputStream in = GroupByPanelTest.class.getResourceAsStream("/com/ralnoro/etl/migration/old-join-job.repos"))
        {
            Files.copy(in, dir.resolve("test.repos"));
        }
        ModelTestSupport support = new ModelTestSupport(dir.toFile());
        Job job = (Job) support.mdFactory.createComplexMetadataObject(support.mdFactory.createObjectStore(), null, "Job", "A5000001.A0000030");
        // The conversion runs on the objects that the old transform path finds in the job.
        new Converter().doUpdate(ConversionUtils.doTheFind(job, Converter.OLD_TRANSFORM_PATH));
        // The job is loaded a second time through a new factory and store, and the converted step
        // is taken from that load.
        MdFactory factory = new MdFactory();
        MdObjectStore store = factory.createObjectStore();
        Job after = (Job) factory.createComplexMetadataObject(store, null, "Job", "A5000001.A0000030");
        // Takes the first match of the new transform path.
        return (TransformationStep) ConversionUtils.doTheFind(after, Converter.NEW_TRANFORM_PATH).get(0);
    }

    /**
     * moveDataToModel fills the model from the step; the same step can be read again later to see
     * what moveDataToStore wrote back.
     */
    static SQLModel read(TransformationStep step) throws Exception
    {
        SQLModel model = new SQLModel(step);
        model.moveDataToModel();
        return model;
    }

    @Test
    void addsAChosenColumnOnceAndWritesTheColumnsIntoTheQuery() throws Exception
    {
        TransformationStep step = convertedStep(dir);
        SQLModel model = read(step);
        GroupBy groupBy = (GroupBy) ((CreateSelect) model.getStatement()).getQuery().getClause(ClauseType.GROUPBY);
        // One-element arrays carry the panel and the frame out of the event-thread lambda.
        GroupByPanel[] panel = new GroupByPanel[1];
        JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                panel[0] = new GroupByPanel(groupBy, null);
                panel[0].moveDataToView();
            }
            catch (Exception ex)
            {
                // Runnable cannot throw checked exceptions, so they are wrapped here;
                // invokeAndWait then rethrows them as an InvocationTargetException.
                throw new RuntimeException(ex);
            }
            frame[0] = new JFrame("Group by");
            frame[0].add(panel[0]);
            frame[0].pack();
            frame[0].setVisible(true);
        });
        try
        {
            JTree tree = find(panel[0], JTree.class);
            JTable table = find(panel[0], JTable.class);
            List<String> shown = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                for (int i = 0; i < tree.getRowCount(); i++)
                    shown.add(tree.getPathForRow(i).getLastPathComponent().toString());
            });
            // Both tables show their columns, so index 2 is the orders' CUST_ID and index 6 is the
            // customers' REGION.
            assertEquals("[ORDERS (o), ORDER_ID, CUST_ID, AMOUNT, CUSTOMERS (c), CUST_ID, REGION]", shown.toString());
            assertEquals("c.REGION", table.getValueAt(0, 0));

            // REGION (grouped by already) and the orders' CUST_ID chosen: only CUST_ID is added
            SwingUtilities.invokeAndWait(() -> {
                tree.setSelectionPaths(new TreePath[] { tree.getPathForRow(6), tree.getPathForRow(2) });
                button(panel[0], ">").doClick();
            });
            // The table goes from one row to two, so REGION, already grouped by, was not added a
            // second time.
            assertEquals(2, table.getRowCount());
            assertEquals("o.CUST_ID", table.getValueAt(1, 0));

            // sorting the available columns keeps the tables open
            SwingUtilities.invokeAndWait(() -> {
                button(panel[0], "Sort available columns by name").doClick();
                shown.clear();
                for (int i = 0; i < tree.getRowCount(); i++)
                    shown.add(tree.getPathForRow(i).getLastPathComponent().toString());
            });
            // Columns are sorted by name within each table (AMOUNT, CUST_ID, ORDER_ID), while the
            // tables keep their order.
            assertEquals("[ORDERS (o), AMOUNT, CUST_ID, ORDER_ID, CUSTOMERS (c), CUST_ID, REGION]", shown.toString());

            // Panel to clause here, then model to step below; the final reread sees only what both
            // of these calls wrote.
            panel[0].moveDataToStore();
        }
        finally
        {
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
        model.moveDataToStore();

        // the step's query, read again, groups by both columns
        CodegenRequest cgReq = new CodegenRequest();
        ((CreateSelect) read(step).getStatement()).appendClauseCode(cgReq, false);
        String code = cgReq.getSourceBuffer().toString();
        // The expected text fixes the layout: three spaces before the keyword, six before each
        // column, and having as the next clause.
        assertTrue(code.contains("   group by\n      c.REGION,\n      o.CUST_ID\n   having"), code);
    }
}
