/*
 * Drives the query builder's Swing panels against the query of a create table step, then checks
 * the model objects those panels change. query() builds that step fresh for each test. Each test
 * builds its panel and simulates clicks or edits inside SwingUtilities.invokeAndWait, so the work
 * runs on the event dispatch thread and is finished before the assertions after it. Assertions
 * placed inside a lambda run on that thread too. query() sets the fields that
 * workTableOnASecondInput() reads, so it must be called first in any test that uses that helper.
 * Tests that press editing buttons first call s.model.setEditable( true), and two tests then undo
 * through the model's undo manager.
 */
package com.ralnoro.wadmin.transforms.sql.impl;

import static org.junit.jupiter.api.Assertions.*;
import static com.ralnoro.wadmin.app.NewJobSupport.button;
import static com.ralnoro.wadmin.app.NewJobSupport.find;
import static com.ralnoro.wadmin.app.NewJobSupport.inDialog;

import java.io.File;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.transforms.ExtractTransformModel;
import com.ralnoro.etl.models.job.transforms.common.ISortColumn;
import com.ralnoro.etl.models.job.transforms.common.ISorting;
import com.ralnoro.etl.models.job.transforms.sql.ICaseExpression;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.IJoin;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.impl.ClauseType;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.wadmin.transforms.sql.SqlJobSupport;
import com.ralnoro.wadmin.transforms.sql.createTable.CreateTableTransformAdapter;
import com.ralnoro.wadmin.transforms.sql.createTable.CreateTableTransformModel;
import com.ralnoro.wadmin.visuals.common.TablesPaletteTree;
import com.ralnoro.wadmin.visuals.common.TargetColumnsTableModel;
import com.ralnoro.workspace.WATabbedPanel;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsTable;

/** The query builder's panels on the query of a create table step (screens need a display). */
class QueryPanelsTest
{
    /**
     * JUnit injects a new temporary directory for each test, and query() hands it to the
     * SqlJobSupport constructor.
     */
    @TempDir
    File dir;

    /**
     * Set by query() and shared with the test bodies and with workTableOnASecondInput(), which
     * reads s, src, create and adapter.
     */
    private SqlJobSupport s;
    private IPhysicalTable src;
    /**
     * Tests read this step's inputs, targets and query through this field after query() has filled
     * it.
     */
    private CreateTableTransformModel create;
    private CreateTableTransformAdapter adapter;

    /** A create table step from ORDERS to OPEN_ORDERS, its columns mapped. */
    private IQuery query() throws Exception
    {
        s = new SqlJobSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        src = s.table( lib, "ORDERS", "ORDERID", "STATUS:10", "AMOUNT");
        IPhysicalTable tgt = s.table( lib, "OPEN_ORDERS", "ORDERID", "STATUS:10", "AMOUNT");
        // addInput gives the step its first input port before connectToInput attaches ORDERS to
        // port 1, just as the helper adds a second port before it uses port 2.
        create = (CreateTableTransformModel) s.transform( CreateTableTransformModel.getTransformTypeID());
        create.addInput();
        adapter = (CreateTableTransformAdapter) s.adapter( create);
        adapter.connectToInput( src, 1);
        adapter.connectToOutput( tgt, 1);
        // mapColumns maps target columns to source columns in table order, so mapping 0, 1 and 2
        // have ORDERID, STATUS and AMOUNT as their sources. The tests below index the mappings on
        // that basis.
        create.getQuery().getSelectResults().mapColumns();
        return create.getQuery();
    }

    /**
     * Auto discovery runs with no selected row to insert after, and the group column already
     * present must stay at position 0.
     */
    @Test
    void discoveringGroupColumnsWithNoRowSelectedKeepsTheFirstColumn() throws Exception
    {
        IQuery query = query();
        IMapping[] aMappings = query.getSelectResults().getMappings();
        ISorting groupBy = (ISorting) query.addClause( ClauseType.GROUPBY);
        // grouped by the source's AMOUNT; discovering adds ORDERID and STATUS after it
        groupBy.addSortColumn( 0, groupBy.createSortColumn( aMappings[ 2].getSources()[ 0]));
        SwingUtilities.invokeAndWait( () -> {
            SortingPanel panel = new SortingPanel( groupBy);
            // The selection is cleared before the action runs, so AutoDiscoverAction meets the
            // no-selection case. The action is created with panel.new because it is an inner class
            // of the panel, and it is given a null event.
            find( panel, WsTable.class).clearSelection();
            panel.new AutoDiscoverAction().actionPerformed( null);
        });
        ISortColumn[] aColumns = groupBy.getSortColumns();
        assertEquals( 3, aColumns.length);
        // The expected order is mapping 2, 0, 1. For i = 0, (0 + 2) % 3 = 2, which is AMOUNT, kept
        // first. For i = 1 it is 0 (ORDERID), and for i = 2 it is 1 (STATUS). assertSame checks
        // that each entry is the very source column object.
        for (int i = 0; i < 3; i++)
            assertSame( aMappings[ (i + 2) % 3].getSources()[ 0], aColumns[ i].getColumn());
    }

    @Test
    void theFirstJoinChangesFromLeftToInner() throws Exception
    {
        IQuery query = query();
        // Add Input Port: the FROM becomes a join of ORDERS and the new port
        create.addInput();
        // With two inputs the FROM source must be an IJoin; otherwise this cast throws
        // ClassCastException.
        IJoin join = (IJoin) query.getSourceOfFrom();
        join.setJoinType( "Left");
        // the join type cell's first choice, Inner, on a panel that has shown no inner join yet
        SwingUtilities.invokeAndWait( () -> {
            JoinsPanel panel = new JoinsPanel( join, true);
            WsTable table = find( panel, WsTable.class);
            table.selectRow( 0);
            // convertColumnIndexToView turns model column 3, the join type column, into its view
            // position, so the editor opens on the right cell even if the view's columns are
            // reordered.
            table.editCellAt( 0, table.convertColumnIndexToView( 3));
            // JTable.getEditorComponent returns null unless a cell is being edited, so this line
            // must follow editCellAt.
            JComboBox types = (JComboBox) table.getEditorComponent();
            // Choice 0 of the combo box is Inner, and picking it while the join is Left must write
            // Inner back to the join model.
            types.setSelectedIndex( 0);
        });
        assertEquals( "Inner", join.getJoinType());
    }

    @Test
    void aCaseStatementWithANewEmptyConditionLoads() throws Exception
    {
        IQuery query = query();
        // The statement and its expression are each created with their parent's ID. The expression
        // is inserted at index 0, so it is row 0 of the panel's table.
        ICaseStatement statement = s.factory.createNewSQLCaseStatement( query.getID(), query);
        ICaseExpression expression = s.factory.createNewSQLCaseExpression( statement.getID(), statement);
        statement.addExpression( 0, expression);
        // the new condition has no when or then yet: its row shows empty cells
        SwingUtilities.invokeAndWait( () -> {
            SQLCaseStatementPanel panel = new SQLCaseStatementPanel( statement, query.getWhere());
            try
            {
                // moveDataToView throws checked exceptions that a Runnable cannot declare, so they
                // are wrapped. invokeAndWait then reports the wrapper as an
                // InvocationTargetException and the test fails.
                panel.moveDataToView();
            }
            catch (Exception ex)
            {
                throw new RuntimeException( ex);
            }
            WsTable table = find( panel, WsTable.class);
            // The view's column 0 shows an empty string for the missing condition. Model column 2
            // holds the expression object itself, which assertSame checks by identity.
            assertEquals( "", table.getValueAt( 0, 0));
            assertSame( expression, table.getModel().getValueAt( 0, 2));
        });
    }

    @Test
    void theStepsMappingsTabChecksItsDataWithoutSetOperatorSettings() throws Exception
    {
        query();
        // the mappings tab below the diagram has no set operator check boxes
        SwingUtilities.invokeAndWait( () -> {
            // The adapter's details panel is cast to MappingsTab, so the test fails with
            // ClassCastException if the adapter supplies another panel type.
            MappingsTab tab = (MappingsTab) adapter.getNodeDetailsPanel();
            assertTrue( tab.validateData());
        });
    }

    @Test
    void aNewTargetColumnWithNoRowSelectedIsAddedAtTheEndAndEditedThere() throws Exception
    {
        query();
        // opened for editing, as the designer opens a job
        s.model.setEditable( true);
        SwingUtilities.invokeAndWait( () -> {
            MappingsTab tab = (MappingsTab) adapter.getNodeDetailsPanel();
            // moveDataToView loads the three target columns into the table first, as rows 0 to 2.
            tab.moveDataToView();
            // The table is picked by its TargetColumnsTableModel as well as its class, so another
            // WsTable on the tab cannot be returned instead.
            WsTable targets = (WsTable) find( tab, c -> c instanceof WsTable && ((WsTable) c).getModel() instanceof TargetColumnsTableModel);
            // After the selection is cleared, the New column button is looked up by that exact
            // tooltip text, so the lookup depends on the wording.
            targets.clearSelection();
            ((AbstractButton) find( tab, c -> c instanceof AbstractButton && "New column".equals( ((AbstractButton) c).getToolTipText()))).doClick();
            // Three rows and no selection put the new column at index 3, the end. That row must be
            // both selected and open in the cell editor.
            assertEquals( 4, targets.getRowCount());
            assertEquals( 3, targets.getSelectedRow());
            assertEquals( 3, targets.getEditingRow());
        });
    }

    @Test
    void aColumnPickedInTheImportColumnsDialogIsAddedToTheTarget() throws Exception
    {
        query();
        // REGIONS has the single column REGION_CODE, and its table and library are made only for
        // this import.
        IPhysicalTable regions = s.table( s.library( "ref", "BASE"), "REGIONS", "REGION_CODE:8");
        // its column a public object of the repository, as the metadata server lists it
        MdObjectStore store = s.mdFactory.createObjectStore();
        ((Root) s.mdFactory.createComplexMetadataObject( store, "", "Column", regions.getColumns()[ 0].getID())).setPublicType( "Column");
        // updatedMetadataAll is called once the column's object has its public type, before the
        // dialog that lists the repository is opened.
        store.updatedMetadataAll();
        s.model.setEditable( true);
        // A one-element array lets the lambda assign the tab, since a lambda can only capture
        // effectively final locals.
        MappingsTab[] tab = new MappingsTab[ 1];
        SwingUtilities.invokeAndWait( () -> {
            tab[ 0] = (MappingsTab) adapter.getNodeDetailsPanel();
            tab[ 0].moveDataToView();
        });
        // The click is queued with invokeLater, so this thread goes on to look for the dialog
        // instead of waiting for the click's handler to return.
        SwingUtilities.invokeLater( () -> ((AbstractButton) find( tab[ 0], c -> c instanceof AbstractButton && "Import columns".equals( ((AbstractButton) c).getToolTipText()))).doClick());
        // the repository's objects are listed; the user picks the column and OK
        JTree tree = inDialog( JTree.class);
        SwingUtilities.invokeAndWait( () -> {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            // Every node is visited depth first and compared by its user object's string value.
            // Each match replaces the selection, so the last REGION_CODE node found is the one
            // selected.
            for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                if ("REGION_CODE".equals( String.valueOf( node.getUserObject())))
                    tree.setSelectionPath( new TreePath( node.getPath()));
            }
            // OK is found in the tree's own window and clicked in the same event-thread task,
            // right after the selection is set.
            button( SwingUtilities.getWindowAncestor( tree), "OK").doClick();
        });
        // This empty task waits until every event queued before it, including work posted by the
        // OK click, has run before the target is read.
        SwingUtilities.invokeAndWait( () -> {});
        IPhysicalTable tgt = (IPhysicalTable) create.getDataTargets()[ 0];
        // The three mapped columns plus the imported one make 4, and REGION_CODE is appended at
        // index 3.
        assertEquals( 4, tgt.getColumns().length);
        assertEquals( "REGION_CODE", tgt.getColumns()[ 3].getName());
    }

    @Test
    void oneUndoOfDeletingTheLastFilterBringsBackTheFilterInItsWhere() throws Exception
    {
        IQuery query = query();
        s.model.setEditable( true);
        SwingUtilities.invokeAndWait( () -> {
            // FilterAndSortTab is built here only to host the FilterPanel that find takes out of
            // it.
            FilterPanel panel = find( new FilterAndSortTab( query), FilterPanel.class);
            // New, then Delete on the one new row: the WHERE comes and goes with it
            panel.createNewExpression();
            find( panel, WsTable.class).selectRow( 0);
            panel.deleteExpressions();
        });
        // Deleting the only expression leaves the query with no WHERE at all. One undo must bring
        // back both the clause and its single expression, so the undo manager must hold the two
        // changes as one step.
        assertNull( query.getWhere());
        s.model.getUndoManager().undo();
        assertNotNull( query.getWhere());
        assertEquals( 1, query.getWhere().getBooleanExpressions().length);
    }

    @Test
    void oneUndoOfDeletingTheLastHavingFilterBringsBackTheFilterInItsHaving() throws Exception
    {
        IQuery query = query();
        s.model.setEditable( true);
        SwingUtilities.invokeAndWait( () -> {
            // This is the same New, select and Delete sequence as the WHERE case, but GroupTab's
            // FilterPanel edits the HAVING clause.
            FilterPanel panel = find( new GroupTab( query), FilterPanel.class);
            panel.createNewExpression();
            find( panel, WsTable.class).selectRow( 0);
            panel.deleteExpressions();
        });
        // As with the WHERE, the clause goes when its last expression is deleted, and one undo
        // restores it with one expression.
        assertNull( query.getHaving());
        s.model.getUndoManager().undo();
        assertNotNull( query.getHaving());
        assertEquals( 1, query.getHaving().getBooleanExpressions().length);
    }

    @Test
    void aJoinSideOnAWorkTableOpensTheTableChooserWithTheWorkTableChosen() throws Exception
    {
        IQuery query = query();
        IWorkTable work = workTableOnASecondInput();
        // Index 0 fails if the work table is not among the query's source tables, which the second
        // input connection is meant to put there.
        ISourceTable source = query.findInAllQuerySourceTables( work)[ 0];
        SwingUtilities.invokeAndWait( () -> {
            try
            {
                // The selector is given the existing join side. After doDataExchange( false),
                // getSelectedObject must return that very work table, by identity.
                TableSelector selector = new TableSelector( create, Workspace.getWorkspace().getUserContext(), source, true, "Right table");
                selector.doDataExchange( false);
                assertSame( work, selector.getSelectedObject());
            }
            catch (Exception ex)
            {
                throw new RuntimeException( ex);
            }
        });
    }

    @Test
    void aWorkTablePickedInTheJobTablesTabIsChosen() throws Exception
    {
        query();
        IWorkTable work = workTableOnASecondInput();
        SwingUtilities.invokeAndWait( () -> {
            try
            {
                // a join side with no table yet; the user clicks the work table in the Job Tables tab
                TableSelector selector = new TableSelector( create, Workspace.getWorkspace().getUserContext(), null, true, "Right table");
                // With no source table passed in, there is nothing to preselect, and the choice
                // comes only from the tree below.
                selector.doDataExchange( false);
                // The work table is listed only in the Job Tables tab, so that tab is selected
                // before its tree is searched.
                find( selector, WATabbedPanel.class).setSelectedTab( "Job Tables");
                TablesPaletteTree tree = find( selector, TablesPaletteTree.class);
                DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
                // Only the root's direct children are checked, and each is matched to the work
                // table by object identity.
                for (int i = 0; i < root.getChildCount(); i++)
                    if (((DefaultMutableTreeNode) root.getChildAt( i)).getUserObject() == work)
                        tree.setSelectionPath( new TreePath( ((DefaultMutableTreeNode) root.getChildAt( i)).getPath()));
                // Selecting the node must both fill the text field with the table's name and make
                // the work table the selected object.
                assertEquals( work.getName(), find( selector, WATextField.class).getText());
                assertSame( work, selector.getSelectedObject());
            }
            catch (Exception ex)
            {
                throw new RuntimeException( ex);
            }
        });
    }

    /** An extract's work table on the step's second input: only the Job Tables tab has it. */
    private IWorkTable workTableOnASecondInput() throws Exception
    {
        // The extract reads ORDERS and adds a new work table as its output.
        ExtractTransformModel extract = (ExtractTransformModel) s.transform( ExtractTransformModel.getTransformTypeID());
        extract.addDataSource( src);
        IWorkTable work = extract.addNewWorkTable();
        // A second input port is added before the work table is connected to port 2. This needs
        // create and adapter, so query() must have run.
        create.addInput();
        adapter.connectToInput( work, 2);
        return work;
    }
}
