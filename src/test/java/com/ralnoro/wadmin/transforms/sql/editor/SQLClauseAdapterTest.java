/*
 * Builds an SQL join transform over two tables, each added as a data source and again under an
 * alias. It takes the join from the query's FROM and wraps it in an SQLClauseAdapter. The adapter
 * must report the join's transform and place the join's right side at input port 1. Its first
 * indicator button must be hidden until the join is set to use user written code, with each
 * visibility check made after updateIndicatorButtons.
 */
package com.ralnoro.wadmin.transforms.sql.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.transforms.sql.impl.Join;
import com.ralnoro.etl.models.job.transforms.sql.impl.SQLJoinTransformModel;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators.UserWrittenIndicatorButton;

/**
 * The diagram node of a clause of an SQL join's query: the join's sides are its input ports, and
 * its user written indicator shows while the clause uses user written code.
 */
class SQLClauseAdapterTest
{
    @TempDir
    File dir;

    @Test
    void showsTheUserWrittenIndicatorWhileTheJoinUsesUserWrittenCode() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable cust = s.table( lib, "CUSTOMERS", "CUSTID:10", "CITY:20");
        IPhysicalTable ord = s.table( lib, "ORDERS", "ORDERID", "CUSTID:10");
        SQLJoinTransformModel sj = (SQLJoinTransformModel) s.transform( SQLJoinTransformModel.getTransformTypeID());
        // Default settings go in before any source is added.
        sj.addDefaultSettings();
        sj.addDataSource( cust);
        sj.addAliasedDataSource( 1, cust, "c");
        sj.addDataSource( ord);
        sj.addAliasedDataSource( 2, ord, "o");
        // The cast expects the FROM's source to be a Join once both aliased sources are in.
        Join join = (Join) sj.getQuery().getSourceOfFrom();

        SQLClauseAdapter adapter = new SQLClauseAdapter( join);
        assertSame( sj, adapter.getTransform());
        assertEquals( 1, adapter.getInputPortIndex( join.getRightSide()));

        UserWrittenIndicatorButton indicator = (UserWrittenIndicatorButton) adapter.getIndicatorButtons().get( 0);
        // Visibility is read only after this call, which brings the button in line with the join's
        // flag; the same holds after the flag changes below.
        adapter.updateIndicatorButtons();
        assertFalse( indicator.isVisible());
        join.setUseUserWrittenCode( true);
        adapter.updateIndicatorButtons();
        assertTrue( indicator.isVisible());
    }
}
