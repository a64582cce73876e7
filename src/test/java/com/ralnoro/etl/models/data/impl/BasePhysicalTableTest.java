/*
 * Checks physical tables in a library in two ways. First, a saved table loaded into a fresh
 * DesignTimeJobModel through the same metadata factory comes back with its name, library, and the
 * order, lengths, types and formats of its columns. Second, editing a table option reaches the
 * model's listeners as a change of the table itself.
 */
package com.ralnoro.etl.models.data.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;

class BasePhysicalTableTest
{
    @TempDir
    File dir;

    @Test
    void aTableWithColumnsInALibraryReadsBackTheSameInANewModel() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        // A column spec is a name with an optional length after a colon; as the asserts below
        // show, CITY:20 comes back as character with length 20 and a bare AMOUNT comes back as
        // numeric.
        IPhysicalTable table = s.table( lib, "CUSTOMERS", "CUSTID:10", "CITY:20", "AMOUNT");
        table.getColumnWithMatchingName( "AMOUNT").setFormat( "COMMA12.2");
        s.save( table);

        DesignTimeJobModel model = new DesignTimeJobModel();
        // The new model creates its own object under the saved table's ID and fills it from the
        // metadata factory, so the values checked below are read back from what was saved.
        IPhysicalTable back = model.getObjectFactory().createPhysicalTable( table.getID());
        model.loadFromOMR( back, s.mdFactory);

        assertEquals( "CUSTOMERS", back.getName());
        assertEquals( "CUSTOMERS", back.getSASTableName());
        assertEquals( "stage", back.getLibrary().getLibref());
        assertEquals( "BASE", back.getLibrary().getEngine());
        IColumn[] columns = back.getColumns();
        assertEquals( 3, columns.length);
        assertEquals( "CUSTID", columns[ 0].getName());
        assertEquals( "CITY", columns[ 1].getName());
        assertEquals( 20, columns[ 1].getLength());
        assertEquals( IColumn.TYPE_CHARACTER, columns[ 1].getType());
        assertEquals( IColumn.TYPE_NUMERIC, columns[ 2].getType());
        assertEquals( "COMMA12.2", columns[ 2].getFormat());
        // Loaded columns refer back to the loaded table object itself.
        assertSame( back, columns[ 0].getTable());
    }

    @Test
    void aChangedOptionOfATableInALibraryIsReportedAsAChangeOfTheTable() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        IPhysicalTable table = s.table( s.library( "stage", "BASE"), "CUSTOMERS", "CUSTID:10");
        List<Object> changed = new ArrayList<Object>();
        s.model.addModelListener( ev -> changed.add( ev.getModelObject()));
        // The option is the COMPRESS prompt of the first table model, and the single-element list
        // shows the listener got exactly one event, carrying the table rather than the option.
        table.getTableOptionCollection().getTableModels()[ 0].getPromptDefinitionValue( "COMPRESS").setValue( "YES");
        assertEquals( Collections.singletonList( table), changed);
    }
}
