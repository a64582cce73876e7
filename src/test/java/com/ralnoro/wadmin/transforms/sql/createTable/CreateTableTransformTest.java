/*
 * Drops a create-table transform into a job and connects ORDERS as its input and OPEN_ORDERS as
 * its output through the diagram adapter. It maps the select columns and adds a WHERE and an ORDER
 * BY. Each of the four query builder tabs must exchange data successfully. The generated code is
 * checked first as a create table and, after the target is made a view, as a create view. The bulk
 * load flag and both clauses must then survive a save and reload.
 */
package com.ralnoro.wadmin.transforms.sql.createTable;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.transforms.common.ISorting;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.IWhere;
import com.ralnoro.etl.models.job.transforms.sql.impl.ClauseType;
import com.ralnoro.wadmin.transforms.sql.SqlJobSupport;
import com.ralnoro.wadmin.transforms.sql.impl.FilterAndSortTab;
import com.ralnoro.wadmin.transforms.sql.impl.GroupTab;
import com.ralnoro.wadmin.transforms.sql.impl.ResultTab;
import com.ralnoro.wadmin.transforms.sql.impl.SourceTab;
import com.ralnoro.workspace.WAPropertyTab;

class CreateTableTransformTest
{
    @TempDir
    File dir;

    @Test
    void createsTheTableOrViewAsTheQuerySelectsAndKeepsItsSettings() throws Exception
    {
        SqlJobSupport s = new SqlJobSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "ORDERS", "ORDERID", "STATUS:10", "AMOUNT");
        IPhysicalTable tgt = s.table( lib, "OPEN_ORDERS", "ORDERID", "AMOUNT");
        CreateTableTransformModel create = (CreateTableTransformModel) s.transform( CreateTableTransformModel.getTransformTypeID());
        create.addInput();
        CreateTableTransformAdapter adapter = (CreateTableTransformAdapter) s.adapter( create);
        assertTrue( adapter.connectToInput( src, 1));
        assertTrue( adapter.connectToOutput( tgt, 1));
        IQuery query = create.getQuery();
        // Mapping makes the select list follow the target's columns, ORDERID and AMOUNT, so STATUS
        // is not selected although the source has it.
        query.getSelectResults().mapColumns();
        SqlJobSupport.condition( (IWhere) query.addClause( ClauseType.WHERE), SqlJobSupport.col( src, "STATUS"), "=", "'OPEN'");
        ISorting orderBy = (ISorting) query.addClause( ClauseType.ORDERBY);
        // The sort column goes in at position 0, as the first column of the ORDER BY.
        orderBy.addSortColumn( 0, orderBy.createSortColumn( SqlJobSupport.col( src, "AMOUNT")));

        // the query builder's tabs show the query
        WAPropertyTab[] aTabs = adapter.getPropertyTabs();
        int nQueryTabs = 0;
        for (int i = 0; i < aTabs.length; i++)
        {
            WAPropertyTab tab = aTabs[ i];
            // Other tabs of the adapter are skipped; only these four tab classes are counted and
            // exchanged.
            if (tab instanceof SourceTab || tab instanceof ResultTab || tab instanceof FilterAndSortTab || tab instanceof GroupTab)
            {
                nQueryTabs++;
                // Each exchange must return true; the tab's name labels the failure.
                assertTrue( tab.doDataExchange( false), tab.getName());
            }
        }
        assertEquals( 4, nQueryTabs);

        String code = s.code();
        // (?s) lets .* cross line breaks and \s+ allows any layout between keywords; columns are
        // qualified by the source's name ORDERS, and the tables by the library as stage.
        assertTrue( code.matches( "(?s).*create table stage.OPEN_ORDERS as\\s+select\\s+ORDERS.ORDERID as ORDERID,\\s+ORDERS.AMOUNT as AMOUNT"
                                  + "\\s+from\\s+stage.ORDERS.*where\\s+ORDERS.STATUS = 'OPEN'.*order by\\s+ORDERS.AMOUNT.*"), code);

        // Only the target's view flag changes, and the same transform now generates create view.
        tgt.setView( true);
        code = s.code();
        assertTrue( code.contains( "create view stage.OPEN_ORDERS as"), code);

        create.setBulkLoad( true);
        // Index 0 of the reloaded transforms is taken as the create transform, and the checks read
        // the reloaded object, not the edited one.
        CreateTableTransformModel reopened = (CreateTableTransformModel) s.saveAndLoad()[ 0];
        assertTrue( reopened.isBulkload());
        assertEquals( 1, reopened.getQuery().getWhere().getBooleanExpressions().length);
        assertEquals( 1, reopened.getQuery().getOrderBy().getSortColumns().length);
    }
}
