/*
 * Checks the table loader's code for replace and update loads, and the statistics code a job adds
 * around each of its steps. The first test gives the target an index on CUSTID and switches from
 * replace (delete, then append) to an SQL update with an insert of new rows. Without a match
 * column the update is replaced by a note; once CUSTID is chosen, the update joins on it, and only
 * that index is kept while the others are dropped. A primary key added to the target is dropped
 * before the load and created again after the insert. The second test chains an extract into a
 * loader and reads the job's Code tab with statistics on.
 */
package com.ralnoro.etl.models.job.transforms;

import static com.ralnoro.etl.models.ModelTestSupport.col;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.IKey;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.wadmin.visuals.common.CodeGenerationController;

class TableLoaderTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void replacesOrUpdatesTheTargetWithItsIndexesAndConstraints() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "CUSTOMERS", "CUSTID:10", "CITY:20", "AMOUNT");
        IPhysicalTable tgt = s.table( lib, "CUST_DIM", "CUSTID:10", "CITY:20", "AMOUNT");
        // The index is named after its column, and this name is what the drop code later excludes.
        IIndex index = tgt.createNewIndex();
        index.setName( "CUSTID");
        index.getColumnsList().add( col( tgt, "CUSTID"));
        // The target is saved again so that the repository holds the index when the loader reads
        // the target.
        s.save( tgt);
        TableLoaderTransformModel tl = (TableLoaderTransformModel) s.transform( TableLoaderTransformModel.getTransformTypeID());
        tl.addDataSource( src);
        tl.addDataTarget( tgt);
        tl.mapColumns();

        tl.setLoadStyle( TableLoaderTransformModel.LOADSTYLE_REPLACE);
        String code = s.code();
        assertTrue( code.contains( "%macro etls_loader;"), code);
        assertTrue( code.contains( "delete CUST_DIM;"), code);
        assertTrue( code.contains( "proc append base = stage.CUST_DIM"), code);

        // update by SQL, indexes off before the load: the match column is not chosen yet
        tl.setLoadStyle( TableLoaderTransformModel.LOADSTYLE_UPDATE);
        tl.setMatchingRows( TableLoaderTransformModel.MATCHING_ROWS_SQLSET);
        tl.setNewRows( TableLoaderTransformModel.NEW_ROWS_INSERT_SQL);
        // Indexes off before the load makes the code drop indexes, but, as asserted below, not the
        // one the update matches on.
        tl.setIndexBeforeValue( TableLoaderTransformModel.CI_ACTION_OFF);
        code = s.code();
        assertTrue( code.contains( "No columns are chosen to match the rows of the target"), code);
        assertFalse( code.contains( "update stage.CUST_DIM"), code);

        // col looks the column up on the target by name, because the match column belongs to the
        // target.
        tl.addMatchingColumn( col( tgt, "CUSTID"));
        code = s.code();
        assertTrue( code.contains( "update stage.CUST_DIM as m"), code);
        // m is the alias of the target and t the alias of the source rows.
        assertTrue( code.contains( "where m.CUSTID = t.CUSTID"), code);
        assertTrue( code.contains( "insert into stage.CUST_DIM"), code);
        // the index used for the update is kept (by its name) while the others are dropped
        assertTrue( code.contains( "retain dropC 0 dropI 1;"), code);
        assertTrue( code.contains( "name ne \"CUSTID\""), code);

        // a primary key: dropped before the load and created again after it
        IKey key = s.factory.createNewKey( tgt.getID());
        key.setName( "CUST_PK");
        key.setPrimary( true);
        key.getColumnsList().add( col( tgt, "CUSTID"));
        tgt.getKeysList().add( key);
        s.save( tgt);
        // Constraints off before and on after: the key is dropped before the load and created
        // again after it.
        tl.setConstraintBeforeValue( TableLoaderTransformModel.CI_ACTION_OFF);
        tl.setConstraintAfterValue( TableLoaderTransformModel.CI_ACTION_ON);
        code = s.code();
        // Only dropC is pinned here: with a key present and constraints off before the load, its
        // flag becomes 1.
        assertTrue( code.contains( "retain dropC 1 dropI"), code);
        // (?s) lets the dot cross lines. The pattern requires the key's ic create, inside proc
        // datasets modify on the target, to come after the insert.
        assertTrue( code.matches( "(?s).*insert into stage\\.CUST_DIM.*proc datasets library=stage nolist;\\s+modify CUST_DIM;\\s+ic create CUSTID = primary key \\(CUSTID\\);.*"), code);

        TableLoaderTransformModel back = (TableLoaderTransformModel) s.saveAndLoad()[ 0];
        assertEquals( TableLoaderTransformModel.LOADSTYLE_UPDATE, back.getLoadStyle());
        assertEquals( TableLoaderTransformModel.MATCHING_ROWS_SQLSET, back.getMatchingRows());
        assertEquals( TableLoaderTransformModel.NEW_ROWS_INSERT_SQL, back.getNewRows());
        assertEquals( TableLoaderTransformModel.CI_ACTION_OFF, back.getConstraintBeforeValue());
        assertEquals( TableLoaderTransformModel.CI_ACTION_ON, back.getConstraintAfterValue());
        assertEquals( "CUSTID", back.getMatchingColumns()[ 0].getName());
        assertEquals( 3, back.getMappings().length);
    }

    /**
     * The extract writes ORDERS_X, which the loader reads and appends to ORDERS_HIST, so the job
     * holds both steps in that order.
     */
    @Test
    void eachStepOfAJobCollectingStatisticsStartsAndStopsItsOwnWithTheLoadersTargetCount() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable orders = s.table( lib, "ORDERS", "ITEM:20", "AMOUNT");
        IPhysicalTable picked = s.table( lib, "ORDERS_X", "ITEM:20", "AMOUNT");
        IPhysicalTable history = s.table( lib, "ORDERS_HIST", "ITEM:20", "AMOUNT");
        ExtractTransformModel extract = (ExtractTransformModel) s.transform( ExtractTransformModel.getTransformTypeID());
        extract.addDataSource( orders);
        extract.addDataTarget( picked);
        extract.mapColumns();
        TableLoaderTransformModel tl = (TableLoaderTransformModel) s.transform( TableLoaderTransformModel.getTransformTypeID());
        tl.addDataSource( picked);
        tl.addDataTarget( history);
        tl.mapColumns();
        // the job's Code tab
        CodeGenerationController tab = new CodeGenerationController( s.job);
        String code = tab.getCode( true).toString();
        // With statistics off, no perf macro call and no transformID setting appear.
        assertFalse( code.contains( "%perfstrt") || code.contains( "%perfstop") || code.contains( "transformID"), code);

        s.job.setCollectStatistics( true);
        s.job.setCollectTableStatistics( true);
        code = tab.getCode( true).toString();
        // NAME is replaced for each step by its default name, Extract or Loader.
        String start = "%perfstrt(txnname=%BQUOTE(_DISARM|&transformID|&syshostname|NAME), metrNam6=_DISROWCNT, metrDef6=Count32)   ;";
        // Each step's block sets transformID to the step's ID, initialises and then starts;
        // finding both blocks in order proves that each step starts its own.
        int iExtract = code.indexOf( "%let transformID = %quote(" + extract.getID() + ");\n%etls_setPerfInit;\n" + start.replace( "NAME", "Extract"));
        int iLoader = code.indexOf( "%let transformID = %quote(" + tl.getID() + ");\n%etls_setPerfInit;\n" + start.replace( "NAME", "Loader"));
        assertTrue( iExtract >= 0 && iLoader > iExtract, code);
        String stop = "%perfstop(metrVal6=&etls_recnt);\n%let etls_recnt=-1;";
        // The stop after the extract's start comes before the loader's start, and another stop
        // follows the loader's start, so each start is closed before the next one begins.
        assertTrue( code.indexOf( stop, iExtract) < iLoader && code.indexOf( stop, iLoader) > iLoader, code);
        // the loader counts its target's rows only, just before its stop
        String loader = code.substring( iLoader, code.indexOf( stop, iLoader));
        // In that slice, the last mention of the target follows the last append, and the last
        // etls_recnt follows that, so the count is taken on the target just before the stop.
        assertTrue( loader.lastIndexOf( "ORDERS_HIST") > loader.lastIndexOf( "proc append") && loader.lastIndexOf( "etls_recnt") > loader.lastIndexOf( "ORDERS_HIST"), loader);
        // After the append the source ORDERS_X is no longer named, so the count is not taken on
        // the input table.
        assertFalse( loader.substring( loader.lastIndexOf( "proc append")).contains( "ORDERS_X"), loader);
    }
}
