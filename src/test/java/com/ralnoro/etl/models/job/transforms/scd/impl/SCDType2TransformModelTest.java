/*
 * Loads a type 2 dimension from a staging table. It checks the note shown when no business key
 * exists, then the beginning/end date method with a cross-reference table and a type 1 column. It
 * then switches to the version-number and current-indicator method and checks a save and reload. A
 * second test targets a table in a DB2 library and checks that its table options land between the
 * table name and the column list in both inserts.
 */
package com.ralnoro.etl.models.job.transforms.scd.impl;

import static com.ralnoro.etl.models.ModelTestSupport.col;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDatabaseSchema;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;

class SCDType2TransformModelTest
{
    @TempDir
    File dir;

    @Test
    void loadsTheDimensionByDatesOrByVersionAndCurrentIndicator() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "mart", "BASE");
        IPhysicalTable src = s.table( lib, "STG", "ID", "NAME:20", "CITY:20");
        IPhysicalTable tgt = s.table( lib, "DIM", "SK", "ID", "NAME:20", "CITY:20",
            "VALID_FROM_DTTM", "VALID_TO_DTTM", "VERSION", "CURR_IND:1");
        SCDType2TransformModel scd = (SCDType2TransformModel) s.transform( SCDType2TransformModel.getTransformTypeID());
        scd.addDataSource( src);
        scd.addDataTarget( tgt);

        // no business key yet: the step tells why it has no code
        String code = s.code();
        assertTrue( code.contains( "/* No business key columns are selected.  */"), code);
        // The note must follow the step's header banner directly, with nothing between them.
        assertTrue( code.contains( " *=============================================================================/ \n\n/* No business"), code);
        assertFalse( code.contains( "%macro etls_scdloader;"), code);

        scd.addBusinessKeyColumn( col( tgt, "ID"));
        scd.setGenerateKeyColumn( col( tgt, "SK"));
        scd.addType1Column( col( tgt, "CITY"));
        // Setting a cross-reference name makes the loader create it as a permanent table, which is
        // checked just below.
        scd.setXrefTableName( "mart.xref");
        code = s.code();
        assertTrue( code.contains( "%macro etls_scdloader;"), code);
        assertTrue( code.contains( "data mart.xref;"), code);
        assertTrue( code.contains( "select compress(put(max(SK), best32.))"), code);
        // Tracking by dates is the method in force until setTrackChangesByDates(false) further on.
        assertTrue( code.contains( "Slowly Changing Dimension Type 2 Beginning/End Date Method"), code);
        assertTrue( code.contains( "by ID VALID_FROM_DTTM;"), code);
        // CITY is a type 1 column, so it travels with the key to be overwritten in place instead
        // of opening a new version.
        assertTrue( code.contains( "(keep = ETLS_KEY CITY)"), code);
        assertTrue( code.contains( "%etls_scdloader;"), code);

        scd.setTrackChangesByDates( false);
        scd.setTrackChangesByVersionNumber( true);
        scd.setVersionColumn( col( tgt, "VERSION"));
        scd.setTrackChangesByCurrentIndicator( true);
        scd.setCurrentIndicatorColumn( col( tgt, "CURR_IND"));
        code = s.code();
        assertTrue( code.contains( "Slowly Changing Dimension Type 2 Current Indicator Method"), code);
        // sum() treats a missing previous version as zero, so a key's first version becomes 1.
        assertTrue( code.contains( "VERSION = sum(ETLS_NEWVERS,1);"), code);
        assertTrue( code.contains( "CURR_IND = 'Y';"), code);
        // With date tracking turned off, the date method's banner disappears entirely.
        assertFalse( code.contains( "Beginning/End Date Method"), code);

        SCDType2TransformModel back = (SCDType2TransformModel) s.saveAndLoad()[ 0];
        assertEquals( "ID", ((IColumn) back.getBusinessKeyColumnsList().get( 0)).getName());
        assertEquals( "SK", back.getGenerateKeyColumn().getName());
        assertEquals( "VERSION", back.getVersionColumn().getName());
        assertEquals( "CURR_IND", back.getCurrentIndicatorColumn().getName());
        assertEquals( "CITY", ((IColumn) back.getType1ColumnsList().get( 0)).getName());
        assertEquals( "mart.xref", back.getXrefTableName());
        assertFalse( back.isTrackChangesByDates());
        assertTrue( back.isTrackChangesByVersionNumber() && back.isTrackChangesByCurrentIndicator());
    }

    @Test
    void insertsIntoADatabaseDimensionWithItsTableOptionsBeforeTheColumnList() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "mart", "BASE");
        // The server's product name and the library's DB2 engine mark the target as a database
        // table.
        IServer server = s.factory.createServer( "A5000001.SV000002");
        server.setName( "DB2 server");
        server.setProductName( "DB2UNXPC");
        IDatabaseSchema schema = s.factory.createNewDatabaseSchema( s.job.getID());
        schema.setSchemaName( "SALES");
        schema.setServer( server);
        ILibrary db = s.factory.createNewLibrary( s.job.getID());
        db.setName( "dblib");
        db.setLibref( "dblib");
        db.setEngine( "DB2");
        db.setDatabaseSchema( schema);
        // The library is saved to the repository before tables are made in it.
        s.save( db);
        IPhysicalTable src = s.table( lib, "STG", "ID", "NAME:20");
        IPhysicalTable tgt = s.table( db, "DIM", "SK", "ID", "NAME:20", "VERSION", "CURR_IND:1");
        SCDType2TransformModel scd = (SCDType2TransformModel) s.transform( SCDType2TransformModel.getTransformTypeID());
        scd.addDataSource( src);
        scd.addDataTarget( tgt);
        scd.addBusinessKeyColumn( col( tgt, "ID"));
        scd.setGenerateKeyColumn( col( tgt, "SK"));
        // With passthrough off, the inserts are written as the SQL that the regex below checks.
        scd.setUseSQLPassthru( false);
        scd.setTrackChangesByDates( false);
        scd.setTrackChangesByVersionNumber( true);
        scd.setVersionColumn( col( tgt, "VERSION"));
        scd.setTrackChangesByCurrentIndicator( true);
        scd.setCurrentIndicatorColumn( col( tgt, "CURR_IND"));
        // The table options for the target are prompt values; the loop puts the text in the
        // AdditionalOptions value, which is emitted in parentheses.
        IPromptDefinitionValue[] values = scd.getTableOptionObject( tgt, false).getOptionModel().getTableModels()[ 0].getPromptDefinitionValues();
        for (int i = 0; i < values.length; i++)
            if ("AdditionalOptions".equals( values[ i].getName()))
                values[ i].setValue( "BULKLOAD=YES");

        String code = s.code();
        // the options follow the table name, before the column list, in both inserts
        assertTrue( code.matches( "(?s).*insert into dblib.DIM\\s+\\(BULKLOAD=YES\\)\\s+\\( SK, ID, NAME, VERSION, CURR_IND \\)\\s+Select .*"
                                  + "insert into dblib.DIM\\s+\\(BULKLOAD=YES\\)\\s+\\( SK, ID, NAME, VERSION, CURR_IND \\)\\s+select .*"), code);
        // The option must stand alone in its parentheses, not be joined into the column list by a
        // comma.
        assertFalse( code.contains( "BULKLOAD=YES, "), code);
    }
}
