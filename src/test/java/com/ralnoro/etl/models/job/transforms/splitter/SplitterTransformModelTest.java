/*
 * Splits one source table into two targets in a single pass over the source, one row selector per
 * target. It checks the all-rows selector, a condition, user-written statements and an empty
 * condition. A renaming step copies a work table into the target whose column names differ from
 * the source. A second test counts classifier-map lines in the saved repository file to check they
 * follow the splitter through saves and its removal.
 */
package com.ralnoro.etl.models.job.transforms.splitter;

import static com.ralnoro.etl.models.ModelTestSupport.col;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ITextExpression;

class SplitterTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void writesEachTargetItsRows() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "CUSTOMERS", "CUSTID:10", "CITY:20", "AMOUNT");
        IPhysicalTable all = s.table( lib, "CUST_ALL", "CUSTID:10", "CITY:20", "AMOUNT");
        // CUST_BIG names the city column TOWN, so mapColumns cannot match it by name and the
        // explicit mapping on the CITY line is needed.
        IPhysicalTable big = s.table( lib, "CUST_BIG", "CUSTID:10", "TOWN:20", "AMOUNT");
        SplitterTransformModel sp = (SplitterTransformModel) s.transform( SplitterTransformModel.getTransformTypeID());
        sp.addDataSource( src);
        sp.addRowSelectorAndDataTarget( all);
        // Each call adds a target together with its row selector, and getRowSelectorObjects
        // returns them in the same order, so index 1 belongs to CUST_BIG.
        sp.addRowSelectorAndDataTarget( big);
        sp.mapColumns();
        sp.addMapping( new IColumn[] { col( src, "CITY") }, new IColumn[] { col( big, "TOWN") });
        BaseRowSelector rsBig = (BaseRowSelector) sp.getRowSelectorObjects()[ 1];
        rsBig.setRowSelectorType( "Row Selection Conditions");
        ITextExpression te = rsBig.createNewTextExpression();
        // The expression is plain text with no referenced objects, hence the empty object array.
        te.setText( "AMOUNT > 100", new IObject[ 0]);
        rsBig.setExpression( te);
        ((BaseRowSelector) sp.getRowSelectorObjects()[ 0]).setRowSelectorType( "All Rows");
        String code = s.code();
        // one pass over the source: every row to the first target, the selected ones to a work
        // table the renaming step then copies into the second
        assertTrue( code.contains( "set &SYSLAST;"), code);
        assertTrue( code.contains( "output stage.CUST_ALL;"), code);
        // The selected rows go to a generated work table whose name starts with W, not straight to
        // CUST_BIG.
        assertTrue( code.matches( "(?s).*if AMOUNT > 100 then \\s*output work\\.W\\w+;.*"), code);
        assertTrue( code.contains( "data stage.CUST_BIG;"), code);
        // The renaming step copies the work table into CUST_BIG, carrying CITY into TOWN.
        assertTrue( code.contains( "TOWN = CITY;"), code);

        // In this mode the text is emitted verbatim as statements, so it must name its own output
        // table.
        rsBig.setRowSelectorType( "User Defined Statements");
        te.setText( "if AMOUNT > 500 then output stage.CUST_BIG;", new IObject[ 0]);
        code = s.code();
        assertTrue( code.contains( "if AMOUNT > 500 then output stage.CUST_BIG;"), code);
        assertFalse( code.contains( "if AMOUNT > 100"), code);

        // a condition left empty selects every row
        rsBig.setRowSelectorType( "Row Selection Conditions");
        te.setText( "", new IObject[ 0]);
        code = s.code();
        assertFalse( code.contains( "if AMOUNT"), code);
        // With no condition, both outputs are written unconditionally, one straight after the
        // other.
        assertTrue( code.matches( "(?s).*output stage\\.CUST_ALL;\\s*output work\\.W\\w+;.*"), code);

        // The condition is restored before saving, so the reload can check that the text survives.
        te.setText( "AMOUNT > 100", new IObject[ 0]);
        SplitterTransformModel back = (SplitterTransformModel) s.saveAndLoad()[ 0];
        IRowSelector[] selectors = back.getRowSelectorObjects();
        assertEquals( 2, selectors.length);
        assertEquals( "CUST_BIG", selectors[ 1].getTable().getName());
        assertEquals( "Row Selection Conditions", selectors[ 1].getRowSelectorType());
        assertEquals( "AMOUNT > 100", selectors[ 1].getExpression().getText( s.server, false));
        // Three mappings per target: CUSTID, CITY and AMOUNT into CUST_ALL, and CUSTID, AMOUNT and
        // CITY-to-TOWN into CUST_BIG.
        assertEquals( 6, back.getMappings().length);
    }

    @Test
    void deletingASavedSplitterDeletesItsClassifierMaps() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "CUSTOMERS", "CUSTID:10", "AMOUNT");
        IPhysicalTable all = s.table( lib, "CUST_ALL", "CUSTID:10", "AMOUNT");
        IPhysicalTable big = s.table( lib, "CUST_BIG", "CUSTID:10", "AMOUNT");
        SplitterTransformModel sp = (SplitterTransformModel) s.transform( SplitterTransformModel.getTransformTypeID());
        sp.addDataSource( src);
        sp.addRowSelectorAndDataTarget( all);
        sp.addRowSelectorAndDataTarget( big);
        sp.mapColumns();
        // Saving once stores one classifier map for each of the two targets.
        s.saveAndLoad();
        assertEquals( 2, classifierMaps());

        // saved again, then taken out of the job: one map a target, none left behind
        s.saveAndLoad();
        assertEquals( 2, classifierMaps());
        s.job.getTransformsList().remove( sp);
        s.saveAndLoad();
        // Removing the splitter from the job and saving again leaves no classifier maps in the
        // file.
        assertEquals( 0, classifierMaps());
    }

    /**
     * Counts the lines of the saved repository file that start with "object" and a tab and end
     * with a tab and "ClassifierMap", one for each stored classifier map.
     */
    private long classifierMaps() throws Exception
    {
        return Files.readAllLines( new File( dir, "test.repos").toPath()).stream()
            .filter( l -> l.startsWith( "object\t") && l.endsWith( "\tClassifierMap")).count();
    }
}
